/*
 * Shows the visitor password-recovery web page. After the layout is set, the base class web setup
 * runs, and then the address from StatusModel is logged and loaded into the layout's webView.
 */
package com.zallevan.ntt.ui

import android.os.Bundle
import android.widget.ProgressBar

import com.tencent.smtt.sdk.WebView
import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel
import com.zallevan.ntt.util.Util

/**
 * 找回密码Activity
 */
class FindPasswordActivity : BaseWebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_password)
        // initWebView runs before loadPwUrl so that the view is set up before any page is loaded.
        initWebView()
        loadPwUrl()
    }

    private fun loadPwUrl() {
        val pwUrl = StatusModel.instance.getVisitorPasswdWebSite()
        Util.print("加载找回密码页面地址：$pwUrl")
        loadUrl(pwUrl)
    }

    override fun getWebView(): WebView {
        return findViewById(R.id.webView)
    }

    // 忘记密码页面不显示加载动画
    override fun getProgressBar(): ProgressBar? {
        return null
    }
}
