/*
 * Shows a titled web screen for either a url or an HTML string. The two start methods differ only
 * in which extra they set. onCreate prefers the url and falls back to the HTML, while
 * WebViewDelegate supplies the layout and finds the WebView in it on first use.
 */
package com.norronor.app.base.webview

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.CommonTitleBarDelegate

/** Shows a web page or an HTML text under a title. */
class WebViewActivity : BaseActivity<WebViewDelegate>() {
    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_URL = "url"
        private const val KEY_HTML = "html"

        @JvmStatic
        fun startRichData(activity: Activity, title: String, html: String) {
            activity.startActivity(Intent(activity, WebViewActivity::class.java)
                .putExtra(KEY_TITLE, title).putExtra(KEY_HTML, html))
        }

        @JvmStatic
        fun startUrl(activity: Activity, title: String, url: String) {
            activity.startActivity(Intent(activity, WebViewActivity::class.java)
                .putExtra(KEY_TITLE, title).putExtra(KEY_URL, url))
        }
    }

    override fun getDelegateClass(): Class<WebViewDelegate> = WebViewDelegate::class.java

    override fun onCreate() {
        super.onCreate()
        // A missing title extra shows an empty title.
        viewDelegate.setTitle(intent.getStringExtra(KEY_TITLE) ?: "")
        val url = intent.getStringExtra(KEY_URL)
        if (url != null) {
            viewDelegate.webView.loadUrl(url)
        } else {
            // Loads with a null base url as text/html in utf-8. When neither extra is present, an
            // empty document loads.
            viewDelegate.webView.loadDataWithBaseURL(null, intent.getStringExtra(KEY_HTML) ?: "",
                "text/html", "utf-8", null)
        }
    }
}

class WebViewDelegate : CommonTitleBarDelegate() {
    /**
     * Looked up in content on first access; the !! throws if the layout has no R.id.webView.
     */
    val webView: WebView by lazy { content.findViewById<WebView>(R.id.webView)!! }

    override fun getContentLayoutId(): Int = R.layout.webview_activity
}
