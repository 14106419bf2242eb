/*
 * Tests the agreement page, the customer service page, its progress view and the alert dialogue
 * under Robolectric, whose ShadowWebView records loads, reloads and lifecycle calls instead of
 * rendering. The WebView clients that the pages install are taken from the shadow and called by
 * hand to act out progress, load errors, an SSL error and file choosing. Network state is changed
 * through the ConnectivityManager shadow to decide whether a retry reloads.
 */
package com.melrovio.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.zm.game.kxcy.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
class PagesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val url = "http://pages.example/page.html"

    /**
     * Toolbar adds its navigation button as an ImageButton child; first throws
     * NoSuchElementException if no navigation icon is set.
     */
    private fun navigation(toolbar: Toolbar) =
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }

    /** Started with an Intent, as the game would start it. */
    private fun customerService(noBar: Boolean = false): ActivityController<CustomerServiceActivity> {
        val intent = Intent(app, CustomerServiceActivity::class.java).putExtra("url", url)
        // The extra is added only when asked, so the default run tests a page without it.
        if (noBar) intent.putExtra("no_bar", true)
        return Robolectric.buildActivity(CustomerServiceActivity::class.java, intent).setup()
    }

    @Test
    fun agreementPageLoadsItsUrlAndClosesOnNavigationBackOrAnyKey() {
        // A bare Activity acts as the caller, so only the intent built by ProtocolActivity.open is
        // tested.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ProtocolActivity.open(game, url)
        val intent = shadowOf(game).nextStartedActivity
        // Three ways to close: the toolbar's navigation button, Back, and any key press, here
        // volume up.
        val closes = listOf<(ProtocolActivity) -> Unit>(
            { navigation(it.toolbar).performClick() },
            { it.onBackPressed() },
            { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)) })

        for (close in closes) {
            // A fresh page from the same intent for each way, because each close finishes the
            // page.
            val page = Robolectric.buildActivity(ProtocolActivity::class.java, intent).setup().get()
            assertEquals(url, shadowOf(page.content).lastLoadedUrl)
            // false lets the WebView follow the link itself instead of the app taking it over.
            assertFalse(page.content.webViewClient.shouldOverrideUrlLoading(page.content, "http://pages.example/next"))
            close(page)
            assertTrue(page.isFinishing)
        }
    }

    @Test
    fun customerServicePageLoadsTheUrlAndPassesItsLifecycleOn() {
        val controller = customerService()
        val page = controller.get()
        val web = shadowOf(page.webview)

        assertEquals(url, web.lastLoadedUrl)
        // File access must be allowed and the cache mode left at the default.
        assertTrue(page.webview.settings.allowFileAccess)
        assertEquals(WebSettings.LOAD_DEFAULT, page.webview.settings.cacheMode)
        assertEquals(View.VISIBLE, page.appBar.visibility)
        assertEquals(View.GONE, customerService(noBar = true).get().appBar.visibility)
        // Pausing and resuming the activity must reach the WebView's onPause and onResume.
        controller.pause().resume()
        assertTrue(web.wasOnPauseCalled() && web.wasOnResumeCalled())
        navigation(page.toolbar).performClick()
        assertTrue(page.isFinishing)
        // Destroying the activity must destroy the WebView, clear its cache and take it out of its
        // parent.
        controller.pause().stop().destroy()
        assertTrue(web.wasDestroyCalled() && web.wasClearCacheCalled())
        assertNull(page.webview.parent)
    }

    @Test
    fun failedLoadShowsRetryUntilAReloadCompletes() {
        val page = customerService().get()
        val chrome = shadowOf(page.webview).webChromeClient
        val client = shadowOf(page.webview).webViewClient
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo

        // Progress below 100 shows the bar.
        chrome.onProgressChanged(page.webview, 40)
        assertEquals(View.VISIBLE, page.progressView.visibility)
        // An error in a subframe is ignored, even with a null error object; only a main-frame
        // error leads to the retry view.
        client.onReceivedError(page.webview, request(mainFrame = false), null)
        assertEquals(View.GONE, page.clNetError.visibility)
        client.onReceivedError(page.webview, request(mainFrame = true), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        // After the main-frame error, progress reaching 100 leaves the bar hidden, the retry view
        // shown and the WebView hidden.
        chrome.onProgressChanged(page.webview, 100)
        assertEquals(View.GONE, page.progressView.visibility)
        assertEquals(View.VISIBLE, page.clNetError.visibility)
        assertEquals(View.GONE, page.webview.visibility)

        // With no active network, a tap on the retry view keeps it and does not reload.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        page.clNetError.performClick()
        assertEquals(View.VISIBLE, page.clNetError.visibility)
        assertEquals(0, shadowOf(page.webview).reloadInvocations)

        // With the network back, a tap hides the retry view, shows the bar and reloads once; the
        // WebView shows again only when that load reaches 100.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        page.clNetError.performClick()
        assertEquals(View.GONE, page.clNetError.visibility)
        assertEquals(View.VISIBLE, page.progressView.visibility)
        assertEquals(1, shadowOf(page.webview).reloadInvocations)
        chrome.onProgressChanged(page.webview, 100)
        assertEquals(View.VISIBLE, page.webview.visibility)

        // The handler must be cancelled for any SSL error, even with a null SslError.
        var cancelled = false
        client.onReceivedSslError(page.webview, object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }, null)
        assertTrue(cancelled)
    }

    @Test
    @Config(shadows = [ShadowFileChooserParams::class])
    fun fileChooserAnswersThePageOnce() {
        val page = customerService().get()
        val chrome = shadowOf(page.webview).webChromeClient
        val answers = mutableListOf<List<Uri>?>()
        // Records each answer; null is recorded when the page is told nothing was picked.
        val callback = ValueCallback<Array<Uri>> { answers.add(it?.toList()) }
        val picked = Uri.parse("content://files/1")

        // true tells the WebView the app will answer the callback itself.
        assertTrue(chrome.onShowFileChooser(page.webview, callback, null))
        val chooser = shadowOf(page).nextStartedActivityForResult
        // Request code 10000 ties the chooser's result back to this callback.
        assertEquals(10000, chooser.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // Two results for one chooser: only one answer may reach the page, so the list holds a
        // single entry.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picked))
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(listOf(picked)), answers)

        // A cancelled chooser answers null, which lets the page open the chooser again.
        chrome.onShowFileChooser(page.webview, callback, null)
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf(picked), null), answers)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun progressViewDrawsItsShareOfTheWidth() {
        val view = CustomerServiceProgressView(app)
        // On a 400x4 bitmap, 25 percent fills x 0 to 99, so pixel 99 has the colour and pixel 100
        // stays transparent.
        val bitmap = Bitmap.createBitmap(400, 4, Bitmap.Config.ARGB_8888)
        view.layout(0, 0, 400, 4)
        view.setProgress(25)
        view.draw(Canvas(bitmap))
        assertEquals(app.getColor(R.color.colorPrimary), bitmap.getPixel(99, 2))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 2))

        // setColor changes the fill used by the next draw.
        view.setColor(Color.RED)
        view.draw(Canvas(bitmap))
        assertEquals(Color.RED, bitmap.getPixel(99, 2))
    }

    @Test
    fun alertDialogueReportsTheChoiceAndStaysOpen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val choices = mutableListOf<Boolean>()
        val dialogue = ProtocolAlertDialogue.createAndShow(activity) { _, ok -> choices.add(ok) }

        // Back and outside touches must not close it; each button reports true or false to the
        // callback, and neither closes the dialogue.
        dialogue.onBackPressed()
        assertFalse(shadowOf(dialogue).isCancelableOnTouchOutside)
        dialogue.findViewById<View>(R.id.confirm).performClick()
        dialogue.findViewById<View>(R.id.cancel).performClick()
        assertEquals(listOf(true, false), choices)
        assertTrue(dialogue.isShowing)
    }

    /**
     * A minimal request for the page's own url; only isForMainFrame differs between calls.
     */
    private fun request(mainFrame: Boolean): WebResourceRequest = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(this@PagesTest.url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}

/** The phone's WebView provider reads a chooser's result; Robolectric has none, so this reads it. */
@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {
    companion object {
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
            if (resultCode == Activity.RESULT_OK) data?.data?.let { arrayOf(it) } else null
    }
}
