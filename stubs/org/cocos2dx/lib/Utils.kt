// Stand-in for the Cocos2d-x engine's Utils: keeps the activity and hides the navigation bar.
package org.cocos2dx.lib

import android.app.Activity
import android.view.View

object Utils {

    private var activity: Activity? = null

    @JvmStatic
    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    @JvmStatic
    fun hideVirtualButton() {
        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}
