/*
 * Hosts the main WebView screen: after the layout is set, it starts application init, configures
 * the WebView and loads the home page. The home page comes either from a stored web path or from
 * the visitor site plus the session token. A title bar offers QR scanning, logout and a home
 * button. Scanned HTTP URLs open in the WebView, with the token appended when isServerUrl accepts
 * them, and other scanned text is shown in a dialog. Back first walks the WebView history, then
 * needs a second press within two seconds to leave.
 */
package com.zallevan.ntt.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.alipay.android.phone.scancode.export.ScanCallback
import com.alipay.android.phone.scancode.export.ScanRequest
import com.alipay.android.phone.scancode.export.adapter.MPScan
import com.tencent.smtt.sdk.WebView
import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel
import com.zallevan.ntt.base.BaseApplication
import com.zallevan.ntt.util.StringUtil
import com.zallevan.ntt.util.Util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class MainActivity : BaseWebActivity() {
    override fun getWebView(): WebView {
        return findViewById(R.id.webView)
    }

    override fun getProgressBar(): ProgressBar {
        return findViewById(R.id.progressBar)
    }

    /**
     * The layout must be set before initWebView and the load calls, since getWebView looks up
     * R.id.webView inside it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        BaseApplication.startInit()
        initWebView()
        loadMainUrl()
        initTitleView()
    }

    private fun initTitleView() {
        findViewById<ImageButton>(R.id.qrCodeBtn).setOnClickListener {
            startScan()
        }
        findViewById<TextView>(R.id.logoutBtn).setOnClickListener {
            alertLogOff()
        }
        findViewById<ImageButton>(R.id.homeIbtn).setOnClickListener {
            loadMainUrl()
        }
    }

    /**
     * Back navigates WebView history first. With no history, the first press only shows a toast
     * and sets pressBackRecently, and a second press before the 2000 ms timer clears it falls
     * through to the superclass. Other keys always go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack()
                return true
            }
            if (!pressBackRecently) {
                Util.sendToast(this, R.string.press_back_again_exit)
                pressBackRecently = true
                Observable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    pressBackRecently = false
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun alertLogOff() {
        AlertDialog.Builder(this).setTitle(R.string.log_off_title).setMessage(R.string.log_off_message)
            .setPositiveButton(R.string.btn_ok) { _, _ ->
                logoff()
            }.setNegativeButton(R.string.btn_cancel, null).show()
    }

    /**
     * Clearing token and token type with empty strings signs the user out, and finish removes this
     * screen so Back from login does not return here.
     */
    private fun logoff() {
        StatusModel.instance.saveToken("")
        StatusModel.instance.saveTokenType("")
        startActivity(Intent(this@MainActivity, LoginActivity::class.java))
        finish()
    }

    /**
     * True for two seconds after a back press that found no WebView history; it is set in
     * onKeyDown and cleared by a timer observed on the main thread.
     */
    var pressBackRecently = false

    /**
     * 加载主页
     */
    private fun loadMainUrl() {
        // A non-blank web path wins. Otherwise the visitor site gets token, tokenType and a
        // URL-encoded redirect appended, joined with & if it already has a query and with ? if
        // not, so a site ending in ?a=1 becomes ?a=1&token=T&tokenType=Y&redirect=R.
        if (StringUtil.isNotBlank(StatusModel.instance.getWebPath())) {
            loadUrl(StatusModel.instance.getLoadWebUrl())
            Util.print("加载页面地址：" + StatusModel.instance.getLoadWebUrl())
        } else {
            val visitorWebSite = StatusModel.instance.getVisitorWebSite()
            val buffer = StringBuffer(visitorWebSite)
            if (visitorWebSite.contains("?")) {
                buffer.append("&")
            } else {
                buffer.append("?")
            }
            buffer.append("token=").append(StatusModel.instance.getToken())
            buffer.append("&tokenType=").append(StatusModel.instance.getTokenType())
            // Only the redirect value is encoded, so any query characters of its own stay inside
            // that one parameter.
            buffer.append("&redirect=")
                .append(URLEncoder.encode(StatusModel.instance.getRedirectUrl(), "UTF-8"))
            Util.print("加载页面地址：$buffer")
            loadUrl(buffer.toString())
        }
    }

    /**
     * 扫码
     */
    private fun startScan() {
        val request = ScanRequest()
        request.setScanType(ScanRequest.ScanType.QRCODE)
        request.setTitleText(" ")
        request.setViewText(" ")
        request.setOpenTorchText(" ")
        request.setCloseTorchText(" ")
        MPScan.startMPaasScanActivity(
            this, request, object : ScanCallback {
                override fun onScanResult(
                    success: Boolean, resultIntent: Intent?
                ) {
                    if (!success) {
                        Util.print("用户取消扫码")
                        return
                    }
                    Util.print("扫码结果：$resultIntent")
                    // Dialogs, toasts and WebView loads run on the UI thread, whatever thread
                    // delivers the scan callback.
                    runOnUiThread {
                        if (resultIntent != null && resultIntent.data != null) {
                            val extra = resultIntent.data.toString()
                            processResult(extra)
                        } else {
                            Util.print("扫码失败")
                            Toast.makeText(this@MainActivity, R.string.scan_failed, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }

    /**
     * 处理扫码结果
     */
    fun processResult(result: String) {
        if (StringUtil.isHttpUrl(result)) {
            Util.print("打开二维码连接")
            loadUrl(addToken(result))
        } else {
            showTextResult(result)
        }
    }

    /**
     * 在地址栏中添加token
     */
    private fun addToken(result: String?): String? {
        // Null passes through as null. The token is appended only when isServerUrl accepts the
        // URL, with & or ? chosen as in loadMainUrl.
        result ?: return null
        if (!isServerUrl(result)) return result
        val token = StatusModel.instance.getToken()
        return StringBuilder().apply {
            append(result)
            if (result.contains("?")) {
                append("&token=")
            } else {
                append("?token=")
            }
            append(token)
        }.toString()
    }

    fun showTextResult(result: String) {
        Util.print("显示二维码文本内容")
        AlertDialog.Builder(this).setTitle(R.string.scan_text_result_title).setMessage(result)
            .setPositiveButton(R.string.btn_ok, null).show()
    }
}
