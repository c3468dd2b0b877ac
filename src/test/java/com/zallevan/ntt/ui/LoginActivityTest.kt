/*
 * Drives the login screen against a MockWebServer whose root address is saved as the server, so
 * every request the app builds lands on it. A dispatcher answers oauth/token paths with
 * tokenResponse and every other path with pathResponse, and a test replaces either one before
 * logging in to script a failure. Helpers type the credentials, tick the boxes and click login.
 * They then wait until the button comes back or the screen finishes, either of which marks the end
 * of the exchange. Other tests cover the consent dialog, remember-me, the forgot-password page and
 * the hidden server setting.
 */
package com.zallevan.ntt.ui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel
import com.zallevan.ntt.waitUntil

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 2, 4, 5 and 6 from the login screen, against a portal played by MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val server = MockWebServer()
    /**
     * Kept as vars so a test can swap a reply before the request is made.
     */
    private var tokenResponse = MockResponse().setBody("""{"access_token":"tok42","token_type":"bearer"}""")
    private var pathResponse = MockResponse().setBody("""{"data":"/index"}""")

    @Before
    fun startServer() {
        server.setDispatcher(object : Dispatcher() {
            // Routes by path suffix, since the app puts its own prefix in front of the server
            // root.
            override fun dispatch(request: RecordedRequest) =
                if (request.path.endsWith("oauth/token")) tokenResponse else pathResponse
        })
        server.start()
        // Must run after start(), once the server has a port and url("/") is valid.
        StatusModel.instance.saveServerUrl(server.url("/").toString())
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.type(account: String, password: String) {
        findViewById<EditText>(R.id.accountEt).setText(account)
        findViewById<EditText>(R.id.passwordEt).setText(password)
    }

    /**
     * Ticks the agree box so that clicking login goes to the network instead of the consent
     * dialog; remember-me is checked unless the caller says otherwise.
     */
    private fun LoginActivity.login(account: String, password: String, remember: Boolean = true) {
        type(account, password)
        findViewById<CheckBox>(R.id.rememberMeCb).isChecked = remember
        findViewById<CheckBox>(R.id.agreeCb).isChecked = true
        findViewById<Button>(R.id.loginBtn).performClick()
    }

    private fun LoginActivity.waitForButton() {
        // On failure the button is enabled again and on success the screen finishes, so either one
        // ends the wait.
        waitUntil { findViewById<Button>(R.id.loginBtn).isEnabled || isFinishing }
    }

    /**
     * A failed login must leave no stored token, hide the progress bar, restore the button label
     * and keep the screen open.
     */
    private fun LoginActivity.assertFailedWith(message: Int) {
        waitForButton()
        assertEquals(getString(message), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, findViewById<ProgressBar>(R.id.loginPb).visibility)
        assertEquals(getString(R.string.login_btn), findViewById<Button>(R.id.loginBtn).text.toString())
        assertEquals("", StatusModel.instance.getToken())
        assertFalse(isFinishing)
    }

    private fun clickSpans(text: CharSequence) = (text as Spanned).getSpans(0, text.length, ClickableSpan::class.java)

    private fun LoginActivity.assertOpensPrivacyTypes(text: CharSequence) {
        // A span's position is its expected type extra: the first link opens type 0 and the second
        // opens type 1.
        for ((type, span) in clickSpans(text).withIndex()) {
            span.onClick(findViewById(R.id.txtAgree))
            val intent = shadowOf(this).nextStartedActivity
            assertEquals(PrivacyActivity::class.java.name, intent.component?.className)
            assertEquals(type, intent.getIntExtra("type", -1))
        }
    }

    @Test
    fun loginSavesTokenAndWebPathThenOpensMainPage() {
        val login = open()
        login.login("alice", "secret")
        login.waitForButton()
        assertTrue(login.isFinishing)

        // Requests are taken in arrival order: the token POST first, then the web-path call.
        val form = server.takeRequest()
        assertEquals("POST", form.method)
        assertEquals("/vsk/virsical-auth/oauth/token", form.path)
        // Comparing as a set ignores the field order of the form body, and the filter drops an
        // empty piece left by a stray separator.
        assertEquals(setOf("grant_type=password", "username=alice", "password=secret"),
            form.body.readUtf8().split("&").filter { it.isNotEmpty() }.toSet())
        val path = server.takeRequest()
        // The stored type bearer is expected to go out capitalised as Bearer in front of the
        // token.
        assertEquals("Bearer tok42", path.getHeader("Authorization"))
        // This Accept value comes from the shared header interceptor.
        assertEquals("application/json", path.getHeader("Accept"))

        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Expected address: the server root, then vsk/app/token_login with token tok42 and
        // redirect /index, taken from pathResponse.
        assertEquals("${server.url("/")}vsk/app/token_login?token=tok42&redirect=/index", main.loadedUrl())
        assertTrue(StatusModel.instance.hasLogin())
    }

    @Test
    fun wrongPasswordToastsPasswordErrorAndBringsTheButtonBack() {
        // A 400 whose msg carries this code must lead to the password-error message.
        tokenResponse = MockResponse().setResponseCode(400).setBody("""{"msg":"101013"}""")
        open().apply { login("alice", "wrong") }.assertFailedWith(R.string.login_error_passwd)
    }

    @Test
    fun serverDownToastsOtherError() {
        // Shut down before the click, so the token request cannot connect at all.
        server.shutdown()
        open().apply { login("alice", "secret") }.assertFailedWith(R.string.login_other_error)
    }

    @Test
    fun refusedWebPathClearsTheToken() {
        // Here the token call succeeds, and refusing the second call must still leave no token
        // stored.
        pathResponse = MockResponse().setResponseCode(401).setBody("""{"msg":"invalid_token"}""")
        open().apply { login("alice", "secret") }.assertFailedWith(R.string.login_other_error)
    }

    @Test
    fun loginButtonNeedsAccountAndPassword() {
        val login = open()
        val button = login.findViewById<Button>(R.id.loginBtn)
        // A blank password keeps the button disabled, and so does a blank account below.
        login.type("alice", " ")
        assertFalse(button.isEnabled)
        login.type(" ", "secret")
        assertFalse(button.isEnabled)
        login.type("alice", "secret")
        assertTrue(button.isEnabled)
    }

    @Test
    fun uncheckedAgreeBoxShowsTheConsentDialogAndSendsNothing() {
        val login = open()
        // Opening the screen with nothing agreed already shows one consent dialog.
        val first = ShadowDialog.getLatestDialog()
        first.dismiss()
        login.type("alice", "secret")
        login.findViewById<Button>(R.id.loginBtn).performClick()
        // A new dialog, not the dismissed one, must be showing, and the server must have received
        // no request.
        assertTrue(ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun consentDialogLinksOpenThePagesAndButtonsDismissIt() {
        val login = open()
        // Each pass checks the dialog's links, closes the dialog with one of its buttons, then
        // reopens it for the next pass.
        for (button in listOf(R.id.dialog_sure, R.id.dialog_cancel)) {
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog is CustomDialog && dialog.isShowing)
            login.assertOpensPrivacyTypes(dialog.findViewById<TextView>(R.id.txtAlert).text)
            dialog.findViewById<Button>(button).performClick()
            assertFalse(dialog.isShowing)
            login.showAlertDialog()
        }
    }

    @Test
    fun consentDialogIsNotShownAfterASuccessfulLogin() {
        open().apply { login("alice", "secret") }.waitForButton()
        // After a successful login, opening the screen again must add no dialog.
        val shown = ShadowDialog.getShownDialogs().size
        open()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun agreementTextLinksOpenServiceAndPrivacyPages() {
        val login = open()
        login.assertOpensPrivacyTypes(login.findViewById<TextView>(R.id.txtAgree).text)
    }

    @Test
    fun rememberMeFillsInTheLastAccountOnlyWhenChecked() {
        // With remember-me on, the next screen is prefilled; that screen logs in with it
        // unchecked, and the third screen then opens empty.
        open().apply { login("alice", "secret", remember = true) }.waitForButton()
        open().apply {
            assertEquals("alice", findViewById<EditText>(R.id.accountEt).text.toString())
            assertEquals("secret", findViewById<EditText>(R.id.passwordEt).text.toString())
            assertTrue(findViewById<CheckBox>(R.id.rememberMeCb).isChecked)
            login("alice", "secret", remember = false)
        }.waitForButton()
        open().apply {
            assertEquals("", findViewById<EditText>(R.id.accountEt).text.toString())
            assertEquals("", findViewById<EditText>(R.id.passwordEt).text.toString())
            assertFalse(findViewById<CheckBox>(R.id.rememberMeCb).isChecked)
        }
    }

    @Test
    fun findPasswordOpensTheForgotPasswordPage() {
        val login = open()
        login.findViewById<Button>(R.id.findPwBtn).performClick()
        val next = shadowOf(login).nextStartedActivity
        val page = Robolectric.buildActivity(FindPasswordActivity::class.java, next).setup().get()
        // Expected address: the saved server root plus vsk/app/user/forgot-password.
        assertEquals("${server.url("/")}vsk/app/user/forgot-password", page.loadedUrl())
    }

    @Test
    fun thirdLongPressOnTheLogoOpensTheServerSetting() {
        val login = open()
        val logo = login.findViewById<ImageView>(R.id.loginIv)
        // Two long presses must start nothing; only the third opens the server setting.
        logo.performLongClick()
        logo.performLongClick()
        assertNull(shadowOf(login).nextStartedActivity)
        logo.performLongClick()
        assertEquals(ConfigActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }
}
