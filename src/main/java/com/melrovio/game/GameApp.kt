/*
 * Ends the app by finishing ActivityHolder's activity, then killing this process; with no activity
 * registered it throws before the kill.
 */
package com.melrovio.game

import android.os.Process
import base.app.core.ActivityHolder

object GameApp {

    /**
     * Ends the app: finishes the current activity, then the process.
     */
    fun exit() {
        ActivityHolder.currentActivity().finish()
        Process.killProcess(Process.myPid())
    }
}
