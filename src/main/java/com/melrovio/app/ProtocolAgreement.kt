/*
 * Reads and writes one boolean flag in the private "protocol" preferences file; instance fetches
 * the SharedPreferences on every read, so ContextHolder.init must have run first.
 */
package com.melrovio.app

import android.content.Context
import android.content.SharedPreferences
import common.app.context.ContextHolder

/**
 * Whether the user accepted the agreement, kept in the app's SharedPreferences so that a later
 * start skips the dialogue.
 */
object ProtocolAgreement {

    private const val KEY_ACCEPTED = "accepted"

    val instance: SharedPreferences
        get() = ContextHolder.getAppContext().getSharedPreferences("protocol", Context.MODE_PRIVATE)

    /**
     * False until accept has been called on the same preferences file.
     */
    fun isAccepted(preferences: SharedPreferences): Boolean = preferences.getBoolean(KEY_ACCEPTED, false)

    fun accept(preferences: SharedPreferences) {
        // apply writes to disk in the background, but isAccepted sees the new value at once.
        preferences.edit().putBoolean(KEY_ACCEPTED, true).apply()
    }
}
