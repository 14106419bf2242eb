/*
 * Shows a web page taken from the "url" intent extra inside a WVJBWebView, under a toolbar whose
 * navigation button closes the screen. The WebViewClient swaps the page for an error layout when
 * the main page fails to load. Tapping that layout reloads the page, but only when a network is
 * available. The WebChromeClient drives the top progress bar and shows the WebView again after a
 * complete load with no error showing. Page file uploads go out through startActivityForResult,
 * and the pending callback is held until onActivityResult answers it. onCreate must bind every
 * lateinit view before setupWebView, which uses them all.
 */
package com.melrovio.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import common.app.context.ContextHolder
import com.google.android.material.appbar.AppBarLayout
import com.zm.game.kxcy.R
import wendu.webviewjavascriptbridge.WVJBWebView

class CustomerServiceActivity : AppCompatActivity() {
    /**
     * These lateinit views are bound in onCreate; touching one before that throws.
     */
    lateinit var clNetError: ConstraintLayout
    lateinit var progressView: CustomerServiceProgressView
    lateinit var webview: WVJBWebView
    lateinit var toolbar: Toolbar
    lateinit var appBar: AppBarLayout

    /**
     * Holds the WebView's upload callback between onShowFileChooser and onActivityResult; it is
     * null whenever no chooser is pending.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * 设置Webview
     */
    private fun setupWebView() {
        // Settings are applied before loadUrl, so the first load already uses them.
        val url = intent.getStringExtra("url")
        configureWebSettings()
        toolbar.setNavigationOnClickListener { onBackClicked(this, it) }
        webview.loadUrl(url)
        // The bar stays visible unless the caller passes "no_bar" as true.
        if (intent.getBooleanExtra("no_bar", false)) {
            appBar.visibility = View.GONE
        }

        webview.webViewClient = object : WebViewClient() {
            // From API 23 this overload reports errors, also those of subresources; only a failed
            // main page shows the error view. The legacy overload below returns early on those
            // versions, so one failure shows the error view only once.
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?,
                                         error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (request?.isForMainFrame == true) {
                    showNetError()
                }
            }

            // Any certificate error cancels the request, so the page is never loaded past an SSL
            // failure.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return
                }
                showNetError()
            }
        }
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar is hidden; otherwise its filled width follows the percentage, for
                // example 40 fills 40% of it.
                if (newProgress == 100) {
                    progressView.visibility = View.GONE
                } else {
                    progressView.setProgress(newProgress)
                }
                // A retry leaves the WebView GONE and hides the error layout, so the reload's
                // completion brings the page back here; while the error layout is showing, the
                // page stays hidden.
                if (webview.visibility == View.GONE
                        && clNetError.visibility == View.GONE && newProgress == 100) {
                    webview.visibility = View.VISIBLE
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
            ): Boolean {
                // Stored so that onActivityResult can deliver the chosen files to this callback.
                this@CustomerServiceActivity.filePathCallback = filePathCallback
                // Uses the intent built from the page's chooser parameters; without parameters, an
                // inline lambda builds a GET_CONTENT intent for openable content of any image
                // type.
                startActivityForResult(Intent.createChooser(fileChooserParams?.createIntent() ?: {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/*"
                    intent
                }(), "Image Chooser"), REQUEST_CODE_FILE_CHOOSER)
                // Returning true tells the WebView that the result will arrive through
                // filePathCallback.
                return true
            }
        }
    }

    private fun onBackClicked(activity: CustomerServiceActivity, view: View) {
        activity.finish()
    }

    /**
     * 设置重试事件响应
     */
    private fun setupRetryClick() {
        clNetError.setOnClickListener { onRetryClicked(this, it) }
    }

    private fun onRetryClicked(activity: CustomerServiceActivity, view: View) {
        // When offline, the tap does nothing and the error layout stays up.
        if (activity.isNetworkAvailable()) {
            activity.clNetError.visibility = View.GONE
            // The bar was hidden at 100% progress, so it is shown again for the reload.
            progressView.visibility = View.VISIBLE
            activity.webview.reload()
        }
    }

    /**
     * Webview全局设置
     */
    private fun configureWebSettings() {
        val settings = webview.settings
        // Allows file access and turns on the application cache; LOAD_DEFAULT uses cached content
        // according to the usual HTTP cache rules.
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    /**
     * 网络是否可用
     */
    private fun isNetworkAvailable(): Boolean {
        val connManager: ConnectivityManager = ContextHolder.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connManager.activeNetworkInfo
        // With no active network, the result is false.
        return if (networkInfo == null) false else networkInfo.isAvailable
    }

    /**
     * 显示网络错误
     */
    private fun showNetError() {
        clNetError.visibility = View.VISIBLE
        webview.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the chooser's request code, and only while a callback is still waiting.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && filePathCallback != null) {
            if (resultCode == RESULT_OK) {
                // parseResult can return null; an empty array is passed instead, so the page still
                // gets an answer.
                val uris: Array<Uri>? = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                filePathCallback!!.onReceiveValue(if (uris == null) arrayOf() else uris)
            } else {
                // A cancelled or failed pick is reported as null, which ends the page's pending
                // upload.
                filePathCallback!!.onReceiveValue(null)
            }
            // Cleared so that a later result cannot answer the same callback twice.
            filePathCallback = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customer_service_activity)
        clNetError = findViewById(R.id.clNetError)
        progressView = findViewById(R.id.progressView)
        webview = findViewById(R.id.webview)
        toolbar = findViewById(R.id.toolbar)
        appBar = findViewById(R.id.app_bar)
        setupWebView()
        setupRetryClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (webview != null) {
            // Detaches the WebView from its parent and clears its history and cache before destroy
            // releases it.
            val parent = webview.parent
            if (parent is ViewGroup) {
                parent.removeView(webview)
            }
            webview.clearHistory()
            webview.clearCache(true)
            webview.destroy()
        }
    }

    /**
     * The WebView gets pause and resume along with the activity.
     */
    override fun onPause() {
        super.onPause()
        webview.onPause()
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
    }

    companion object {
        /**
         * Matched in onActivityResult to find the file chooser's result.
         */
        private const val REQUEST_CODE_FILE_CHOOSER = 10000
    }
}
