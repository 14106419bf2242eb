// Stand-in for the Cocos2d-x engine's JavaScript bridge: no JavaScript engine runs here, so each
// script it is given is written to the log (tag Cocos2dxJavascriptJavaBridge).
package org.cocos2dx.lib

import android.util.Log

object Cocos2dxJavascriptJavaBridge {

    @JvmStatic
    fun evalString(script: String) {
        Log.d("Cocos2dxJavascriptJavaBridge", script)
    }
}
