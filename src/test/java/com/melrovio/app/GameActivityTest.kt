/*
 * Drives GameActivity from its launch intent through the agreement dialogue, the start of the game
 * view and key handling. Robolectric's main looper is paused, so delayed work runs only when idle
 * advances its clock, which lets the tests pin delays to the millisecond. Calls into the game show
 * up as log lines under the bridge's tag.
 */
package com.melrovio.app

import android.Manifest
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import base.app.core.ActivityHolder
import com.zm.game.kxcy.R
import org.cocos2dx.lib.Cocos2dxGLSurfaceView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The activity the package manager gives as the package's launch intent, before onCreate. */
    private fun launcher(): ActivityController<GameActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Fails at once if the manifest's launcher is some other activity, rather than later in a
        // cast.
        assertEquals(GameActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(GameActivity::class.java, intent)
    }

    private fun launch(): GameActivity = launcher().setup().get()

    /**
     * Advances the main looper's clock by millis and runs every task that falls due by then.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * With no dialogue shown getLatestDialog gives null, and the cast throws NullPointerException.
     */
    private fun dialogue() = ShadowDialog.getLatestDialog() as ProtocolConfirmationDialogue

    @Test
    fun firstStartShowsTheAgreementOverTheGame() {
        val activity = launch()

        assertSame(activity, ActivityHolder.currentActivity())
        assertEquals(View.VISIBLE, activity.splashLayer.visibility)
        // A nonzero result means the hide-navigation flag is set on the decor view.
        assertNotEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        val dialogue = dialogue()
        // Neither Back nor a touch outside may close the agreement.
        dialogue.onBackPressed()
        assertTrue(dialogue.isShowing)
        assertFalse(shadowOf(dialogue).isCancelableOnTouchOutside)
        assertTrue(dialogue.window!!.decorView.height < activity.window.decorView.height)
        // Five seconds without agreeing: no game view is added while the agreement is open.
        idle(5000)
        assertEquals(0, activity.gameLayer.childCount)
    }

    @Test
    fun onlyTheTaskRootSetsUpTheGame() {
        val controller = launcher()
        // Set before setup so that onCreate already sees it; such an activity shows no agreement
        // and does not finish either.
        shadowOf(controller.get()).setIsTaskRoot(false)
        controller.setup()

        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val activity = launch()

        // Each link starts ProtocolActivity with its page's address in the url extra;
        // nextStartedActivity hands back the starts in order.
        for ((link, page) in listOf(R.id.protocol1 to "user.html", R.id.protocol2 to "secret.html")) {
            dialogue().findViewById<View>(link).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(ProtocolActivity::class.java.name, started.component!!.className)
            assertEquals("http://cdn.protocol-host.example/agreements/$page", started.getStringExtra("url"))
        }
    }

    @Test
    fun agreeingKeepsTheAcceptanceAndStartsTheGameOnce() {
        // Only READ_PHONE_STATE is granted, so the storage pair is what gets requested, under
        // request code 200.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = launch()
        val dialogue = dialogue()
        val check = dialogue.findViewById<CheckBox>(R.id.check)

        // The first confirm, with the box unticked, ticks and locks the box instead of closing.
        dialogue.findViewById<View>(R.id.confirm).performClick()
        assertTrue(check.isChecked)
        assertFalse(check.isEnabled)
        // The second confirm closes the dialogue after exactly 1000 ms: still showing at 999, gone
        // at 1000.
        dialogue.findViewById<View>(R.id.confirm).performClick()
        idle(999)
        assertTrue(dialogue.isShowing)
        idle(1)
        assertFalse(dialogue.isShowing)
        assertTrue(ProtocolAgreement.isAccepted(ProtocolAgreement.instance))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(200, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            request.requestedPermissions)
        // The game view is not there when the dialogue closes; it appears within the next 100 ms,
        // and one child after another 5 s shows it is added only once.
        assertEquals(0, activity.gameLayer.childCount)
        idle(100)
        assertTrue(activity.gameLayer.getChildAt(0) is Cocos2dxGLSurfaceView)
        idle(5000)
        assertEquals(1, activity.gameLayer.childCount)
    }

    @Test
    fun disagreeingExitsWithoutAGame() {
        val activity = launch()

        // Cancel ends the app: the activity finishes and Robolectric records the kill instead of
        // ending the JVM.
        dialogue().findViewById<View>(R.id.cancel).performClick()
        idle(5000)

        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        assertEquals(0, activity.gameLayer.childCount)
        // Declining stores nothing, so the next start asks again.
        assertFalse(ProtocolAgreement.isAccepted(ProtocolAgreement.instance))
    }

    @Test
    fun laterStartSkipsTheAgreementAndHidesTheSplashOnEnter() {
        // With the acceptance already stored, no dialogue shows and the game view appears at
        // exactly 300 ms: none at 299, one at 300.
        ProtocolAgreement.accept(ProtocolAgreement.instance)
        val activity = launch()

        assertNull(ShadowDialog.getLatestDialog())
        idle(299)
        assertEquals(0, activity.gameLayer.childCount)
        idle(1)
        assertEquals(1, activity.gameLayer.childCount)
        // onEnter is called directly here; it hides the splash layer.
        activity.onEnter()
        assertEquals(View.GONE, activity.splashLayer.visibility)
    }

    @Test
    fun keysReachTheGameBeforeTheDefaultHandling() {
        ProtocolAgreement.accept(ProtocolAgreement.instance)
        val activity = launch()

        // Both press and release of Back report handled, and each reaches the game as keydown:4 or
        // keyup:4 with the key code 4 (KEYCODE_BACK) as data.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))

        assertEquals(listOf("cc.game.emit(\"keydown:4\", 4)", "cc.game.emit(\"keyup:4\", 4)"),
            ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").map { it.msg })
        // Back's release goes on to the default handling, which closes the game.
        assertTrue(activity.isFinishing)
    }
}
