/*
 * Shows the service agreement or the privacy policy in a WebView, chosen by the integer type
 * extra, with a matching title and a close button that finishes the activity.
 */
package com.zallevan.ntt.ui

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import com.tencent.smtt.sdk.WebView
import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel

class PrivacyActivity : BaseWebActivity() {
    override fun getProgressBar(): ProgressBar? {
        return null
    }

    override fun getWebView(): WebView {
        return findViewById(R.id.webView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        initWebView()
        init()
    }

    private fun init() {
        // A missing type extra defaults to 0 and shows the service page; any other value shows the
        // privacy page.
        if (intent.getIntExtra("type", 0) == 0) {
            val view = findViewById<TextView>(R.id.txtTitle)
            view.text = getString(R.string.agree_service_nobook)
            // 0 service
            findViewById<WebView>(R.id.webView).loadUrl(urlWithType("service"))
        } else {
            val view = findViewById<TextView>(R.id.txtTitle)
            view.text = getString(R.string.agree_privacy_nobook)
            // 1 privacy
            findViewById<WebView>(R.id.webView).loadUrl(urlWithType("privacy"))
        }
        findViewById<ImageButton>(R.id.closeBtn).setOnClickListener { finish() }
    }

    /**
     * The server value gets a slash added only if it lacks one, so both forms yield the same
     * address, ending in app_html/privacy.html for type privacy.
     */
    private fun urlWithType(type: String): String {
        var prefix = StatusModel.instance.getServer()
        if (!prefix.endsWith("/")) {
            prefix += "/"
        }
        return "${prefix}app_html/$type.html"
    }
}
