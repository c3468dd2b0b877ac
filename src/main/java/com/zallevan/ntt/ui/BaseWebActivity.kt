/*
 * Hosts a web page in the SDK WebView and links it to native screens. A subclass supplies the view
 * and progress bar, then calls initWebView before loadUrl so that settings, clients and the
 * JavaScript bridge are in place first. Clicks on the login path and on tel, smsto and mailto
 * links open native activities, and every other link loads in the view. A file input parks its
 * callback in mUploadCallbacks, which onActivityResult answers and clears for either the picture
 * selector (request 21) or the system chooser (FILECHOOSER_RESULTCODE). A page calls
 * control.login() to get the stored token through loginResult, but only while the current URL's
 * host is one of the configured servers.
 */
package com.zallevan.ntt.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ProgressBar

import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel
import com.zallevan.ntt.base.BaseActivity
import com.zallevan.ntt.util.PhoneUtil
import com.zallevan.ntt.util.StringUtil
import com.zallevan.ntt.util.Util
import com.wildma.pictureselector.PictureBean
import com.wildma.pictureselector.PictureSelector

import java.io.File

import org.json.JSONObject

abstract class BaseWebActivity : BaseActivity() {

    /**
     * Pending callback from the page's file input. While it is non-null, openChoosers ignores new
     * requests, so every result path must answer it and set it back to null.
     */
    var mUploadCallbacks: ValueCallback<Array<Uri>>? = null
    /**
     * File the camera intent was told to write to. It is reset each time the default chooser is
     * built, and onActivityResult reads it when the result carries no data.
     */
    var mCameraFilePath: String? = null
    var mWebView: WebView? = null
    var mProgressBar: ProgressBar? = null

    abstract fun getWebView(): WebView

    abstract fun getProgressBar(): ProgressBar?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The view is destroyed after super.onDestroy, and only if initWebView ever ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        mWebView?.destroy()
    }

    /**
     * Does nothing until initWebView has set mWebView.
     */
    protected fun loadUrl(url: String?) {
        Util.print("加载URL:$url")
        mWebView?.loadUrl(url)
    }

    /**
     * The view and progress bar are fetched first because config reads mWebView and the clients
     * read mProgressBar.
     */
    protected fun initWebView() {
        mWebView = this.getWebView()
        mProgressBar = getProgressBar()
        this.config()
        setInterface()
    }

    protected fun isServerUrl(url: String): Boolean {
        // A URL with no host never matches. Hosts are compared case-insensitively, and scheme,
        // port and path are ignored.
        val host = Uri.parse(url).host ?: return false
        val status = StatusModel.instance
        // The server and the visitor site are always candidates. A null entry stays in the list
        // and is skipped by the comparison below.
        val bases = mutableListOf<String?>(status.getServer(), status.getVisitorWebSite())
        // The load URL counts only when a web path is configured.
        if (StringUtil.isNotBlank(status.getWebPath())) {
            bases.add(status.getLoadWebUrl())
        }
        return bases.any { base ->
            base != null && host.equals(Uri.parse(base).host, ignoreCase = true)
        }
    }

    private fun setInterface() {
        // Registers the bridge on the view with id webView under METHOD_NAME, so page scripts
        // reach it as window.control.
        findViewById<WebView>(R.id.webView)
            .addJavascriptInterface(ControlInterface(this), METHOD_NAME)
    }

    private fun config() {
        val webSetting = mWebView?.settings
        // JavaScript must be on, because both the bridge and the javascript: call in
        // ControlInterface depend on it.
        webSetting?.javaScriptEnabled = true
        webSetting?.builtInZoomControls = false
        webSetting?.setLightTouchEnabled(true)
        webSetting?.setSupportZoom(true)
        webSetting?.setUseWideViewPort(true)

        webSetting?.setSaveFormData(false)
        webSetting?.setSavePassword(false)
        webSetting?.setUseWideViewPort(true)
        webSetting?.setLoadWithOverviewMode(true)
        webSetting?.setJavaScriptCanOpenWindowsAutomatically(true)
        webSetting?.setAllowFileAccess(true)
        webSetting?.setAppCacheEnabled(true)
        webSetting?.setDatabaseEnabled(true)
        webSetting?.setGeolocationEnabled(true)
        webSetting?.setDomStorageEnabled(true)
        webSetting?.setBlockNetworkImage(false)
        webSetting?.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSetting?.setPluginState(WebSettings.PluginState.ON_DEMAND)
        webSetting?.setCacheMode(WebSettings.LOAD_DEFAULT)
        webSetting?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        // Reads the SDK's current user agent first, so " vcloud" is added to it rather than
        // replacing it.
        webSetting?.setUserAgentString(webSetting.userAgentString + " vcloud")
        mWebView?.setDownloadListener(MyWebViewDownLoadListener())
        mWebView?.webChromeClient = AppWebChromeClient()
        mWebView?.webViewClient = AppWebViewClient()
        // This call is static, so it turns off content debugging for every WebView in the process,
        // not just this one.
        WebView.setWebContentsDebuggingEnabled(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On every path the callback gets a value or null and is then cleared, so the next file
        // input is accepted.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // The camera writes its photo to mCameraFilePath and may hand back no data.
            val photo = mCameraFilePath?.let { File(it) }?.takeIf { it.exists() }?.let { Uri.fromFile(it) }
            // A cancelled pick, or a result that arrives with no pending callback, answers null.
            if (mUploadCallbacks == null || resultCode != Activity.RESULT_OK) {
                mUploadCallbacks?.onReceiveValue(null)
                mUploadCallbacks = null
                return
            }
            (data?.data ?: photo)?.apply {
                mUploadCallbacks?.onReceiveValue(arrayOf(this))
                mUploadCallbacks = null
                return
            }
            mUploadCallbacks?.onReceiveValue(null)
            mUploadCallbacks = null
        } else if (requestCode == 21) {
            val picture = data?.getParcelableExtra<PictureBean>("picture_result")
            val uri = picture?.uri
            mUploadCallbacks?.onReceiveValue(uri?.run { arrayOf(this) })
            mUploadCallbacks = null
        }
    }

    private inner class AppWebViewClient : WebViewClient() {
        /**
         * The return value decides who handles the link: true keeps it out of the view, false lets
         * the view load it.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Util.print("加载网页：$url")
            return onUrlLoad(url!!)
        }

        private fun onUrlLoad(url: String): Boolean {
            when {
                //登录页面跳转到原生登录界面
                url.contains("/app/user/login") -> {
                    startActivity(
                        Intent(
                            this@BaseWebActivity,
                            LoginActivity::class.java
                        ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    )
                }
                url.startsWith("tel:") -> PhoneUtil.openCallActivity(this@BaseWebActivity, url)
                url.startsWith("smsto:") -> PhoneUtil.sendSms(
                    this@BaseWebActivity,
                    url,
                    ""
                )
                url.startsWith("mailto:") -> PhoneUtil.sendMailTo(
                    this@BaseWebActivity,
                    url
                )
                else -> return false
            }
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            onLoadFinish(url)
            super.onPageFinished(view, url)
        }

        private fun onLoadFinish(url: String?) {

        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // Every certificate error is cancelled, so such a page never loads.
            handler?.cancel()
        }
    }

    private inner class MyWebViewDownLoadListener : DownloadListener {
        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
            contentLength: Long
        ) {
            // The URL is first handed to another app through ACTION_VIEW, and then its details go
            // to downloadFile.
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            downloadFile(url, contentDisposition, mimetype)
        }
    }

    protected fun downloadFile(
        url: String,
        contentDisposition: String,
        mimetype: String
    ) {
    }

    protected inner class AppWebChromeClient : WebChromeClient() {
        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            // The page's alert stays blocked until the button calls confirm. Returning true stops
            // the SDK from showing its own dialog.
            val alertDialog = AlertDialog.Builder(this@BaseWebActivity)
                .setTitle(R.string.alert_title_message)
                .setMessage(message)
                .setNeutralButton(R.string.btn_ok) { _, _ -> result!!.confirm() }
                .create()
            try {
                // The dialog is not shown while the activity is finishing, which avoids showing a
                // window on a closing activity.
                if (!isFinishing) {
                    alertDialog.show()
                }
            } catch (e: Exception) {
            }
            return true
        }

        override fun onProgressChanged(webView: WebView?, progress: Int) {
            // A progress of 100 hides the bar. Any other value, such as 40, makes it visible and
            // sets it to 40.
            if (progress == 100) {
                mProgressBar?.visibility = View.GONE
            } else {
                if (mProgressBar?.visibility != View.VISIBLE) {
                    mProgressBar?.visibility = View.VISIBLE
                }
                mProgressBar?.progress = progress
            }
            super.onProgressChanged(webView, progress)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Below API 21 false is returned, so the file chooser is left to the SDK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (fileChooserParams == null) return false
                val acceptTypes = fileChooserParams.acceptTypes
                if (acceptTypes != null && acceptTypes.isNotEmpty()) {
                    openChoosers(filePathCallback, acceptTypes[0])
                }
                return true
            }
            return false
        }

        private fun openChoosers(
            valueCallback: ValueCallback<Array<Uri>>?,
            acceptType: String
        ) {
            // Only one pick at a time: a request made while another is pending is dropped.
            if (mUploadCallbacks != null) return
            mUploadCallbacks = valueCallback
            if (isChooseImage(acceptType)) {
                PictureSelector.create(this@BaseWebActivity, 21)
                    .selectPicture(false, 900, 540, 5, 3)
            } else {
                startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE)
            }
        }

        private fun isChooseImage(types: String) = types.contains("image")

        /**
         * Building the camera intent here also sets mCameraFilePath, which onActivityResult falls
         * back on.
         */
        private fun createDefaultOpenableIntent(): Intent {
            // Create and return a chooser with the default OPENABLE
            // actions including the camera, camcorder and sound
            // recorder options.
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            val chooser = createChooserIntent(
                createCameraIntent(), createCamcorderIntent(),
                createSoundRecorderIntent(), createSamsungFileIntent()
            )
            chooser.putExtra(Intent.EXTRA_INTENT, i)
            return chooser
        }

        private fun createChooserIntent(vararg intents: Intent): Intent {
            val chooser = Intent(Intent.ACTION_CHOOSER)
            // Intents under EXTRA_INITIAL_INTENTS appear in the chooser next to the apps that
            // match EXTRA_INTENT.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
            chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser")
            return chooser
        }

        private fun createCameraIntent(): Intent {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val externalDataDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM
            )
            // Photos go under DCIM/browser-photos, which mkdirs creates if needed. The file is
            // named after the current millis, for example 12345.jpg.
            val cameraDataDir = externalDataDir.absolutePath + File.separator +
                    "browser-photos"
            File(cameraDataDir).mkdirs()

            mCameraFilePath = cameraDataDir + File.separator +
                    System.currentTimeMillis() + ".jpg"
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(mCameraFilePath)))
            return cameraIntent
        }

        private fun createCamcorderIntent() = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        private fun createSoundRecorderIntent() = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
        private fun createSamsungFileIntent() = Intent().apply {
            action = "com.sec.android.app.myfiles.PICK_DATA"
            putExtra("CONTENT_TYPE", "*/*")
        }
    }

    private class ControlInterface constructor(var baseWebActivity: BaseWebActivity) {

        @JavascriptInterface
        fun login() {
            // 把当前token传给页面的loginResult方法
            baseWebActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    // Only a page of our own server gets the token.
                    if (!baseWebActivity.isServerUrl(baseWebActivity.mWebView?.url ?: "")) return
                    // Builds {"token":T}, so the page gets loginResult('0','{"token":T}','','').
                    // Loading a javascript: URL runs that call in the current page.
                    val jsonObject = JSONObject()
                    jsonObject.put("token", StatusModel.instance.getToken())
                    val token = jsonObject.toString()
                    val call =
                        "javascript:$LOGIN_RESULT_FUNCTION_NAME('0','$token','','')"
                    Util.print("传递token: $call")
                    baseWebActivity.mWebView?.loadUrl(call)
                }
            })
        }
    }

    companion object {
        /**
         * This is the global name under which pages see ControlInterface.
         */
        const val METHOD_NAME = "control"

        const val LOGIN_RESULT_FUNCTION_NAME = "loginResult"

        /**
         * The request code shared by openChoosers and onActivityResult for the general chooser.
         */
        const val FILECHOOSER_RESULTCODE = 10002

        const val PHOTO_SIZE = 1024
    }
}
