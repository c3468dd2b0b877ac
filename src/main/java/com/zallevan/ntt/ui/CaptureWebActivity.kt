/*
 * Opens a web app URL in a BaseWebActivity screen. start adds the stored token as a query
 * parameter and passes the URL as an extra. onCreate sets the layout before initWebView, so
 * findViewById can find the views, and then loads the URL.
 */
package com.zallevan.ntt.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar

import com.tencent.smtt.sdk.WebView
import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel

/**
 * WebView调用
 *
 */
class CaptureWebActivity : BaseWebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        initWebView()
        loadUrl(intent.getStringExtra(EXT_WEB_APP_URL))
    }

    override fun getWebView(): WebView = findViewById(R.id.webView)

    override fun getProgressBar(): ProgressBar = findViewById(R.id.progressBar)

    companion object {
        var EXT_WEB_APP_URL: String = "EXT_WEB_APP_URL"
            private set

        fun start(context: Context, url: String?) {
            val intent = Intent(context, CaptureWebActivity::class.java)
            intent.putExtra(EXT_WEB_APP_URL, addToken(url))
            context.startActivity(intent)
        }

        // Example: "a?b=1" becomes "a?b=1&token=T" and "a" becomes "a?token=T". A null URL stays
        // null.
        private fun addToken(result: String?): String? {
            result?.apply {
                val token = StatusModel.instance.getToken()
                return if (this.contains("?")) "$this&token=$token" else "$this?token=$token"
            }
            return null
        }
    }
}
