/*
 * Runs the game screen: on creation, if the activity is its task's root, it inflates a layout with
 * game, splash and ad layers and gives the game layer to the Cocos engine. It then checks whether
 * the agreement was accepted: if so, the game starts after 300 ms; if not, a confirmation dialogue
 * is shown. Accepting records acceptance, collects ungranted permissions, schedules the game after
 * 100 ms and requests those permissions, while declining exits the app. startGame initialises the
 * engine, onEnter hides the splash, and key presses are forwarded to GameEvent.
 */
package com.melrovio.app

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import base.app.core.ActivityHolder
import com.gyf.immersionbar.ImmersionBar
import com.melrovio.game.GameApp
import com.melrovio.game.GameEvent
import com.zm.game.kxcy.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.cocos2dx.lib.Cocos2dxActivity
import org.cocos2dx.lib.Cocos2dxGLSurfaceView
import org.cocos2dx.lib.Utils
import timber.log.Timber

class GameActivity : Cocos2dxActivity() {

    /**
     * Set in initViews; reading them before it runs throws UninitializedPropertyAccessException.
     */
    lateinit var root: FrameLayout
    lateinit var gameLayer: FrameLayout
    lateinit var splashLayer: FrameLayout
    lateinit var adLayer: RelativeLayout

    /**
     * Checked after the agreement is accepted; only the ones not yet granted are requested.
     */
    private val requiredPermissions = arrayOf(
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_PHONE_STATE
    )

    /**
     * Set to true by onEnter.
     */
    private var entered = false
    /**
     * Rebuilt on each requestRequiredPermissions call from the entries of requiredPermissions that
     * are not granted.
     */
    var requirePermissions: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An instance that is not at the root of its task returns here, so its views are never
        // inflated and its lateinit fields stay unset.
        if (!isTaskRoot) {
            return
        }

        Timber.d("onCreate")

        // Registered before the dialogue path, whose agreement links open pages through
        // ActivityHolder.currentActivity().
        ActivityHolder.init(this)

        // Views are inflated before the agreement flow, which can later reach onEnter and use
        // splashLayer.
        initViews()
        placeholder()

        Utils.setActivity(this)
        Utils.hideVirtualButton()
        checkProtocol()
    }

    private fun placeholder() {

    }

    private fun initViews() {
        setContentView(R.layout.app_activity)

        root = findViewById(R.id.root)
        gameLayer = findViewById(R.id.gameLayer)
        splashLayer = findViewById(R.id.splashLayer)
        adLayer = findViewById(R.id.adLayer)

        // Points the inherited Cocos2dxActivity container at gameLayer, so the engine's views are
        // placed there.
        mFrameLayout = gameLayer
        // The splash stays visible until onEnter sets it to GONE.
        splashLayer.visibility = View.VISIBLE
    }

    private fun checkProtocol() {
        // The game does not start at all until the agreement is accepted.
        if (ProtocolAgreement.isAccepted(ProtocolAgreement.instance)) {
            Timber.i("onProtocol")
            scheduleGame(300)
        } else {
            Timber.d("onProtocol")
            showProtocolConfirmation()
        }
    }

    /**
     * Called by Cocos2dxActivity to build the engine's GL surface.
     */
    override fun onCreateView(): Cocos2dxGLSurfaceView {
        val glSurfaceView = Cocos2dxGLSurfaceView(this)

        // RGB565 colour with a 16-bit depth and an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8)

        return glSurfaceView
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun onEnter() {
        Timber.d("onEnter")
        entered = true

        splashLayer.visibility = View.GONE
    }

    private fun continueAfterPermission() {
        Timber.d("afterPermission")
        scheduleGame(100)
    }

    private fun showProtocolConfirmation() {
        Timber.d("onProtocolConfirmation")

        // The dialogue is dismissed first in both cases; declining exits the app.
        ProtocolConfirmationDialogue.createAndShow(this) { dialogue, ok ->
            dialogue.dismiss()

            if (ok) acceptProtocol()
            else GameApp.exit()
        }
    }

    private fun acceptProtocol() {
        Timber.d("afterProtocol")
        // Recorded before the permission step, so that checkProtocol's isAccepted check can pass
        // on a later onCreate.
        ProtocolAgreement.accept(ProtocolAgreement.instance)
        requestRequiredPermissions()
    }

    private fun scheduleGame(delay: Long) {
        Timber.d("onGame - $delay")
        // MainScope runs on the main dispatcher, so startGame runs on the UI thread after the
        // delay.
        MainScope().launch {
            delay(delay)
            startGame()
        }
    }

    private fun requestRequiredPermissions() {
        Timber.d("onPermission")
        // Cleared so repeated calls do not add the same permission twice.
        requirePermissions.clear()

        for (permission in requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requirePermissions.add(permission)
            }
        }

        // The game is scheduled here, before the request is made and regardless of its result.
        continueAfterPermission()

        // requestPermissions exists only from API 23 (M).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        // Request code 200. For example, if only READ_PHONE_STATE is ungranted, the array holds
        // that one entry.
        requestPermissions(requirePermissions.toTypedArray(), 200)
    }

    /**
     * Calls the inherited preInit, then applies ImmersionBar's system-bar setup.
     */
    fun startGame() {
        Timber.d("onGame")
        preInit()
        ImmersionBar.with(this, false).init()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Timber.v("keydown:"+ keyCode)
        // Back, with key code 4, emits "keydown:4". super is still called, so the default key
        // handling continues.
        GameEvent.emit("keydown:"+keyCode, keyCode)
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        Timber.v("keyup:"+ keyCode)
        GameEvent.emit("keyup:"+keyCode, keyCode)
        return super.onKeyUp(keyCode, event)
    }
}
