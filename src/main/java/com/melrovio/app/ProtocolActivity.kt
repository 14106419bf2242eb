/*
 * Shows a web page full-screen: callers pass a URL in the "url" extra through open or openFromApp,
 * and onCreate loads it into a WebView. The WebView uses its own client, so pages stay inside it.
 * The toolbar's navigation button, the back action and any key press all close the screen.
 */
package com.melrovio.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import base.app.core.ActivityHolder
import com.zm.game.kxcy.R

class ProtocolActivity : AppCompatActivity() {

    lateinit var url: String
    lateinit var content: WebView
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.protocol_activity)

        // Throws if the extra is absent; both companion helpers always set it.
        url = intent.getStringExtra("url")!!

        content = findViewById(R.id.content)
        content.loadUrl(url)
        content.webViewClient = ProtocolWebViewClient()

        toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Any key, not only back, closes the screen, and returning true consumes the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        finish()
        return true
    }

    // Keeps page navigation inside the WebView instead of handing it to a browser
    class ProtocolWebViewClient : WebViewClient()

    companion object {

        fun open(
            activity: Activity,
            url: String
        ) {
            val intent = Intent(activity, ProtocolActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        }

        /**
         * Uses ActivityHolder's current activity as both context and launcher, so callers need no
         * Activity reference.
         */
        fun openFromApp(url: String) {
            val intent = Intent(ActivityHolder.currentActivity(), ProtocolActivity::class.java)
            intent.putExtra("url", url)
            ActivityHolder.currentActivity().startActivity(intent)
        }
    }
}
