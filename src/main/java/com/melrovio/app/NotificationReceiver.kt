/*
 * Responds to any broadcast it receives by starting GameActivity in a new task.
 */
package com.melrovio.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("onReceive")
        // With a null context nothing is started.
        context?.let {
            val launch = Intent(it, GameActivity::class.java)
            // NEW_TASK is needed because a receiver's context is not an Activity.
            launch.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            it.startActivity(launch)
        }
    }
}
