/*
 * Runs the main screen as a logged-in user: the @Before step stores the server, token, type and
 * web path. Each test then builds the activity and reads the URL its web view loaded. The tests
 * cover the token-login home page, scanned results, logging off behind a confirm dialog, and a
 * back key that walks web history before a timed double press exits.
 */
package com.zallevan.ntt.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.TextView

import com.alipay.android.phone.scancode.export.adapter.MPScan
import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel
import com.zallevan.ntt.waitUntil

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
import org.robolectric.shadows.ShadowToast

/** Jobs 8 to 11: the main page, QR scan, log off and back. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun logIn() {
        StatusModel.instance.saveServerUrl("http://portal.test/")
        StatusModel.instance.saveToken("T")
        StatusModel.instance.saveTokenType("bearer")
        StatusModel.instance.saveWebPath("/index")
    }

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.pressBack() {
        // Sends a down event and then an up event, as a real key press does.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun loadsTheTokenLoginPageAndHomeLoadsItAgain() {
        val main = open()
        // Expected address: the server root, then vsk/app/token_login with token T and the stored
        // web path /index.
        val home = "http://portal.test/vsk/app/token_login?token=T&redirect=/index"
        assertEquals(home, main.loadedUrl())
        // Loads another page first, so the home button's reload can be seen.
        main.processResult("https://other.test/")
        main.findViewById<ImageButton>(R.id.homeIbtn).performClick()
        assertEquals(home, main.loadedUrl())
    }

    @Test
    fun blankWebPathLoadsTheVisitorSite() {
        StatusModel.instance.saveWebPath("")
        // With a blank web path, the expected address also carries tokenType and a URL-encoded
        // redirect, %2Findex for /index.
        assertEquals("http://portal.test/vsk/app/token_login?token=T&tokenType=bearer&redirect=%2Findex", open().loadedUrl())
    }

    @Test
    fun scannedLinksLoadWithTheTokenOnlyForTheServersHost() {
        val main = open()
        main.findViewById<ImageButton>(R.id.qrCodeBtn).performClick()
        // Host matching ignores case: PORTAL.test gets the token after x=1 with &, portal.test
        // gets ?token=T, and other.test loads unchanged.
        MPScan.scan("https://PORTAL.test/page?x=1")
        assertEquals("https://PORTAL.test/page?x=1&token=T", main.loadedUrl())
        MPScan.scan("http://portal.test/page")
        assertEquals("http://portal.test/page?token=T", main.loadedUrl())
        MPScan.scan("https://other.test/page")
        assertEquals("https://other.test/page", main.loadedUrl())
    }

    @Test
    fun scannedTextShowsInADialogFailureToastsAndCancelDoesNothing() {
        val main = open()
        main.findViewById<ImageButton>(R.id.qrCodeBtn).performClick()
        MPScan.scan("just text")
        // Text that is not a link is shown in an alert dialog instead of being loaded.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("just text", shadowOf(dialog).message.toString())

        // A callback carrying true and an empty intent is expected to toast scan_failed.
        MPScan.callback!!.onScanResult(true, Intent())
        assertEquals(main.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast())

        val loaded = main.loadedUrl()
        // A null result must add no toast, open no new dialog and load nothing.
        MPScan.scan(null)
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === dialog)
        assertEquals(loaded, main.loadedUrl())
    }

    @Test
    fun logOffAsksThenClearsTheTokenAndOpensLogin() {
        val main = open()
        main.findViewById<TextView>(R.id.logoutBtn).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the queued dialog work before the checks.
        ShadowLooper.idleMainLooper()
        // The negative button keeps the login and starts nothing; the positive button later clears
        // the token and type and opens login.
        assertTrue(StatusModel.instance.hasLogin())
        assertNull(shadowOf(main).nextStartedActivity)

        main.findViewById<TextView>(R.id.logoutBtn).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("", StatusModel.instance.getToken())
        assertEquals("", StatusModel.instance.getTokenType())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun backWalksTheWebHistoryFirst() {
        val main = open()
        // Pretends the page has history, so back must step back inside the web view.
        shadowOf(main.systemWebView()).setCanGoBack(true)
        main.pressBack()
        assertEquals(1, shadowOf(main.systemWebView()).goBackInvocations)
        assertNull(ShadowToast.getLatestToast())
        assertFalse(main.isFinishing)
    }

    @Test
    fun backWithNoHistoryNeedsASecondPressWithinTwoSeconds() {
        val main = open()
        main.pressBack()
        assertEquals(main.getString(R.string.press_back_again_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // Waits out the two-second window on the real clock.
        waitUntil { !main.pressBackRecently }
        main.pressBack()
        // The press after the window lapsed toasts again; the next press, inside the window,
        // finishes the screen.
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        main.pressBack()
        assertTrue(main.isFinishing)
    }
}
