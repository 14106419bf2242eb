// Stand-in for the WebView JavaScript bridge library's view, which no registry here serves: a
// plain WebView, as the app calls nothing of the bridge on it.
package wendu.webviewjavascriptbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class WVJBWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
