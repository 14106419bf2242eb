/*
 * Checks what the Application does on start under Robolectric: logging, the context holder, the
 * WebView data directory suffix, the process name lookup, the ad calls and the notification
 * receiver.
 */
package com.melrovio.app

import android.app.ActivityManager
import android.content.Intent
import android.os.Process
import android.webkit.WebViewFactory
import com.melrovio.ad.AdManager
import common.app.context.ContextHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appStartPlantsTheLogAndHoldsTheContext() {
        // Start must plant Timber's DebugTree, hand this very application object to ContextHolder
        // and log onCreate with the process name and main(false).
        assertTrue(app is AppApplication)
        assertTrue(Timber.forest().any { it is Timber.DebugTree })
        assertSame(app, ContextHolder.getAppContext())
        assertTrue(ShadowLog.getLogsForTag("AppApplication")
            .any { it.msg == "onCreate - process(${app.packageName}) main(false)" })
    }

    @Test
    fun webViewDirectorySuffixIsSetOnlyInTheMainProcess() {
        // getDataDirectorySuffix is hidden, so it is reached by reflection and invoked on null as
        // a static method; null means no suffix has been set yet.
        val suffix = WebViewFactory::class.java.getDeclaredMethod("getDataDirectorySuffix").apply { isAccessible = true }
        assertNull(suffix.invoke(null))

        // A process entry carrying this test's own pid, so the next onCreate can find its process
        // in the list.
        val main = ActivityManager.RunningAppProcessInfo("110", Process.myPid(), null)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(main))
        // onCreate is called again by hand, so the start logic runs against the process list set
        // above; the expected suffix is the package name.
        app.onCreate()
        assertEquals(app.packageName, suffix.invoke(null))
    }

    @Test
    fun processNamePrefersTheCmdline() {
        assertEquals(app.packageName, AppApplication.getCurrentProcessName())
        // Before this the package name is returned; with the test JVM's real pid the expected name
        // contains java, as that JVM's command line does.
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt())
        assertTrue(AppApplication.getCurrentProcessName().contains("java"))
    }

    @Test
    fun adCallsSendTheirEventsToTheGame() {
        // Only the four show calls may reach the bridge, each as ad:<kind> with {"type":4} and in
        // call order; the place argument does not appear, and any line from preload or a hide call
        // fails the list comparison.
        AdManager.preload()
        AdManager.hideSplash()
        AdManager.hideInterstitial()
        AdManager.hideReward()
        AdManager.hideDialogue()
        AdManager.showSplash("home")
        AdManager.showInterstitial("level")
        AdManager.showReward("shop")
        AdManager.showDialogue("exit")

        assertEquals(listOf("splash", "interstitial", "reward", "dialogue").map { "cc.game.emit(\"ad:$it\", {\"type\":4})" },
            ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").map { it.msg })
    }

    @Test
    fun notificationReopensTheGameInANewTask() {
        val notification = Intent(app, NotificationReceiver::class.java)
        // getReceiverInfo throws NameNotFoundException if the receiver is not declared in the
        // manifest, so this checks the declaration.
        app.packageManager.getReceiverInfo(notification.component!!, 0)
        NotificationReceiver().onReceive(app, notification)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        // The mask lets other flags be set too; NEW_TASK is needed because a receiver starts the
        // activity from a non-activity context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        // A null context must start nothing and not throw; nextStartedActivity removed the earlier
        // start, so null proves no second one.
        NotificationReceiver().onReceive(null, Intent())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
