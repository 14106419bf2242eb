// Stand-in for the Cocos2d-x game engine's Java side, which no registry here serves: only the
// members the app calls. No engine runs; preInit puts the engine's view into mFrameLayout.
package org.cocos2dx.lib

import android.app.Activity
import android.widget.FrameLayout

abstract class Cocos2dxActivity : Activity() {

    @JvmField
    protected var mFrameLayout: FrameLayout? = null

    abstract fun onCreateView(): Cocos2dxGLSurfaceView

    fun preInit() {
        mFrameLayout?.addView(onCreateView())
    }
}
