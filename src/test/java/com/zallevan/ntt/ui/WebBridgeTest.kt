/*
 * Exercises the page-facing behaviour of the main screen's web view through Robolectric's shadow.
 * This covers the JavaScript interface named control, the client's URL overrides and SSL handling,
 * the chrome client's alerts, progress and file chooser, and the download listener. Each test
 * starts from a fresh MainActivity with token T and type bearer stored. The file-chooser tests
 * feed activity results back by hand, playing the picker, the chooser or the camera.
 */
package com.zallevan.ntt.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.ProgressBar

import com.wildma.pictureselector.PictureSelectActivity
import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** Jobs 12 to 14: what every BaseWebActivity does for its page, seen through the main screen. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {

    private lateinit var main: MainActivity
    private lateinit var web: android.webkit.WebView

    @Before
    fun open() {
        StatusModel.instance.saveToken("T")
        StatusModel.instance.saveTokenType("bearer")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        web = main.systemWebView()
    }

    /**
     * Calls the client's override hook directly; true means the app handled the link itself.
     */
    private fun override(url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)

    private fun upload(acceptType: String): Array<Array<Uri>?> {
        // A one-slot holder, so the test can later read whatever the page callback received.
        val received = arrayOfNulls<Array<Uri>?>(1)
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(acceptType)
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // Must return true, meaning the chooser request was taken.
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { received[0] = it }, params))
        return received
    }

    @Test
    fun pageLoginGetsTheStoredToken() {
        val control = shadowOf(web).getJavascriptInterface("control")
        // Reflection with isAccessible set reaches login whatever its visibility.
        control.javaClass.getDeclaredMethod("login").apply { isAccessible = true }.invoke(control)
        // The page gets its answer through a javascript: URL that calls loginResult with '0' and a
        // JSON token.
        assertEquals("javascript:loginResult('0','{\"token\":\"T\"}','','')", main.loadedUrl())

        web.loadUrl("http://elsewhere.test/page")
        // Once the view is on another host, login must load nothing new, leaving the last URL in
        // place.
        control.javaClass.getDeclaredMethod("login").apply { isAccessible = true }.invoke(control)
        assertEquals("http://elsewhere.test/page", main.loadedUrl())
    }

    @Test
    fun webClientTakesOverLoginPhoneSmsAndMailLinks() {
        assertTrue(override("http://portal.test/app/user/login"))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // Each scheme must be taken over and passed on with the URL as the intent's data: tel goes
        // to dial, and smsto and mailto go to send-to.
        for ((url, action) in listOf("tel:123" to Intent.ACTION_DIAL, "smsto:123" to Intent.ACTION_SENDTO,
                "mailto:a@b.test" to Intent.ACTION_SENDTO)) {
            assertTrue(override(url))
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(action, intent.action)
            assertEquals(url, intent.dataString)
        }
        // An ordinary page link stays in the web view and starts nothing.
        assertFalse(override("http://portal.test/page"))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun jsAlertShowsANativeDialogWhoseOkConfirms() {
        var confirmed = false
        // Records the value JsResult reports once the dialog has answered it.
        val result = JsResult { confirmed = it.result }
        assertTrue(shadowOf(web).webChromeClient.onJsAlert(web, "http://portal.test", "hello", result))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("hello", shadowOf(dialog).message.toString())
        // The dialog's OK is its neutral button.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(confirmed)
    }

    @Test
    fun progressBarFollowsLoadingAndSslErrorsCancel() {
        val bar = main.findViewById<ProgressBar>(R.id.progressBar)
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        // Below 100 the bar shows the progress; at 100 it hides.
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(40, bar.progress)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, bar.visibility)

        var cancelled = false
        val handler = object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }
        // An untrusted-certificate error must end in cancel().
        shadowOf(web).webViewClient.onReceivedSslError(web, handler, SslError(SslError.SSL_UNTRUSTED, null as android.net.http.SslCertificate?, "https://x"))
        assertTrue(cancelled)
    }

    @Test
    fun imageUploadGoesThroughThePictureSelector() {
        val received = upload("image/*")
        // Image types go to the picture selector first.
        val selectorIntent = shadowOf(main).nextStartedActivityForResult
        assertEquals(PictureSelectActivity::class.java.name, selectorIntent.intent.component?.className)

        val selector = Robolectric.buildActivity(PictureSelectActivity::class.java, selectorIntent.intent).setup().get()
        val picker = shadowOf(selector).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val picture = Uri.parse("content://media/images/7")
        // Plays the system picker returning the picture to the selector, which must then finish.
        shadowOf(selector).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picture))
        assertTrue(selector.isFinishing)

        // The selector's own result is relayed to the main screen, which hands the URI on to the
        // page.
        shadowOf(main).receiveResult(selectorIntent.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        assertArrayEquals(arrayOf(picture), received[0])
    }

    @Test
    fun otherUploadsGoThroughTheChooserAndACancelHandsBackNull() {
        val received = upload("application/pdf")
        val chooser = shadowOf(main).nextStartedActivityForResult
        // Other types open a system chooser instead.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val file = Uri.parse("content://files/3")
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), received[0])

        val again = upload("application/pdf")
        // Filled in advance, so a null afterwards proves the callback was called with null on
        // cancel.
        again[0] = arrayOf(file)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(again[0])
    }

    @Test
    fun cameraPhotoTakenFromTheChooserReachesThePage() {
        val received = upload("application/pdf")
        // The photo path is set when the chooser opens; writing the file makes it exist.
        val photo = java.io.File(main.mCameraFilePath!!).apply { writeText("jpeg") }
        // OK with no data means the camera file is what the page receives.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(Uri.fromFile(photo)), received[0])
    }

    @Test
    fun downloadOpensItsUrl() {
        // A download is handed to the system as a view intent for its URL.
        shadowOf(web).downloadListener.onDownloadStart("http://portal.test/f.pdf", "ua", "attachment", "application/pdf", 10)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://portal.test/f.pdf", intent.dataString)
    }
}
