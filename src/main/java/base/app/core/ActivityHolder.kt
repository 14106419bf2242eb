/*
 * Keeps one Activity in a static field; init must run before currentActivity, which otherwise
 * throws UninitializedPropertyAccessException, and a later init replaces the earlier one.
 */
package base.app.core

import android.annotation.SuppressLint
import android.app.Activity

/**
 * Holds the activity that GameActivity registers, for callers that hold no Activity.
 */
@SuppressLint("StaticFieldLeak")
object ActivityHolder {

    private lateinit var activity: Activity

    fun init(activity: Activity) {
        this.activity = activity
    }

    fun currentActivity(): Activity = activity
}
