/*
 * Runs the login screen: it restores remembered credentials, enables the login button only while
 * both fields hold non-blank text, and sends the login request. On success it stores the
 * credentials and token, then fetches a web path. It opens the main screen only once that second
 * call succeeds, so login is a two-step chain of callbacks. Failure at either step restores the
 * button and shows a toast. The screen also builds the tappable agreement text and a hidden
 * long-press entry to the configuration screen.
 */
package com.zallevan.ntt.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zallevan.ntt.CommService
import com.zallevan.ntt.GetWebPathResult
import com.zallevan.ntt.GetWebPathService
import com.zallevan.ntt.LoginResult
import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel
import com.zallevan.ntt.base.BaseActivity
import com.zallevan.ntt.util.StringUtil
import com.zallevan.ntt.util.Util

class LoginActivity : BaseActivity() {

    /**
     * Both services are built in onCreate before init, so the click handlers can rely on them
     * being set.
     */
    var service: CommService? = null
    var getWebPathService: GetWebPathService? = null

    /**
     * Counts long presses on the logo; it is reset to 0 whenever the configuration screen is
     * opened.
     */
    var configClickTimes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        service = CommService(this)
        getWebPathService = GetWebPathService(this)
        init()
    }

    private fun init() {
        // The watchers are registered before the remembered text is restored, so the setText calls
        // below also run checkLoginText and set the button state.
        findViewById<EditText>(R.id.accountEt).addTextChangedListener(textListener)
        findViewById<EditText>(R.id.passwordEt).addTextChangedListener(textListener)

        val rememberMe = StatusModel.instance.isRememberMe()
        if (rememberMe) {
            findViewById<EditText>(R.id.accountEt)?.setText(StatusModel.instance.getLastAccount())
            findViewById<EditText>(R.id.passwordEt)?.setText(StatusModel.instance.getLastPasswd())
        }

        findViewById<CheckBox>(R.id.rememberMeCb)?.isChecked = rememberMe

        findViewById<Button>(R.id.findPwBtn).setOnClickListener {
            startActivity(Intent(this, FindPasswordActivity::class.java))
        }
        findViewById<Button>(R.id.loginBtn).setOnClickListener {
            val agreeCb = findViewById<CheckBox>(R.id.agreeCb)
            if (agreeCb.isChecked) {
                val account = findViewById<EditText>(R.id.accountEt)?.text.toString()
                val passwd = findViewById<EditText>(R.id.passwordEt)?.text.toString()
                // Clearing the button text and disabling it shows the spinner in its place; both
                // onFailed paths undo all three changes.
                findViewById<ProgressBar>(R.id.loginPb).visibility = View.VISIBLE
                findViewById<Button>(R.id.loginBtn).isEnabled = false
                findViewById<Button>(R.id.loginBtn).text = null
                service?.login(account, passwd, object : CommService.LoginCallBack {
                    override fun onSuccess(loginResult: LoginResult?) {
                        // A null result is routed to onFailed with a generic error string, which
                        // restores the button and skips all saving.
                        loginResult?:run{
                            return onFailed(getString(R.string.login_other_error))
                        }
                        // The privacy alert is suppressed only after a successful login, so it
                        // keeps appearing at startup until then.
                        StatusModel.instance.doNotShowPrivacyAlertAnyMore()
                        // The remember-me flag is read from the checkbox at the moment the
                        // response arrives, not when the button was tapped.
                        StatusModel.instance.saveRememberMe(findViewById<CheckBox>(R.id.rememberMeCb).isChecked)
                        StatusModel.instance.saveLastAccount(account)
                        StatusModel.instance.saveLastPasswd(passwd)
                        StatusModel.instance.saveToken(loginResult.access_token)
                        StatusModel.instance.saveTokenType(loginResult.token_type)
                        // The main screen needs the web path, so it is fetched only after the
                        // token has been stored.
                        getWebPathService?.getPath(object : GetWebPathService.CallBack {
                            override fun onSuccess(result: GetWebPathResult?) {
                                Util.print("获取url成功")
                                StatusModel.instance.saveWebPath(result?.data)
                                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                                // finish removes the login screen, so Back from the main screen
                                // does not return here.
                                finish()
                            }

                            override fun onFailed(errInfo: String?) {
                                // Without a web path the login is discarded
                                StatusModel.instance.saveToken("")
                                Util.sendToast(this@LoginActivity, errInfo)
                                findViewById<ProgressBar>(R.id.loginPb).visibility = View.GONE
                                findViewById<Button>(R.id.loginBtn).isEnabled = true
                                findViewById<Button>(R.id.loginBtn).text = getString(R.string.login_btn)
                            }
                        })
                    }

                    override fun onFailed(errInfo: String) {
                        Util.sendToast(this@LoginActivity, errInfo)
                        findViewById<ProgressBar>(R.id.loginPb).visibility = View.GONE
                        findViewById<Button>(R.id.loginBtn).isEnabled = true
                        findViewById<Button>(R.id.loginBtn).text = getString(R.string.login_btn)
                    }
                })
            } else {
                // Login is blocked until the agreement box is ticked; the same dialog is shown
                // instead.
                showAlertDialog()
            }
        }

        findViewById<ConstraintLayout>(R.id.mainLy).setOnClickListener { Util.hideKeyboard(this) }

        // The third long press on the logo opens the configuration screen
        findViewById<ImageView>(R.id.loginIv).setOnLongClickListener {
            // Trace: presses one and two raise the count to 1 and 2, and the third sees 2, opens
            // the screen and resets to 0.
            if (configClickTimes >= 2) {
                startActivity(Intent(this@LoginActivity, ConfigActivity::class.java))
                configClickTimes = 0
            } else {
                configClickTimes++
            }
            // Returning true consumes the long press, so it is not also delivered as an ordinary
            // click.
            return@setOnLongClickListener true
        }

        val agreeService: String = getString(R.string.agree_service)
        val agreePrivacy: String = getString(R.string.agree_privacy)
        var sourcePolicy = SpannableString(getString(R.string.agree_i_have_read_and_agree) + agreeService + getString(R.string.agree_and) + agreePrivacy)
        // Each offset is the first occurrence of the label in the combined sentence, and each span
        // covers exactly that label's length.
        val indexAgreeService: Int = sourcePolicy.indexOf(agreeService)
        val indexAgreePrivacy: Int = sourcePolicy.indexOf(agreePrivacy)
        val serviceSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Type 0 asks PrivacyActivity for the service terms and type 1 for the privacy
                // text, passed as the "type" extra.
                showPrivacyText(0)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#2493FC")
                // The span keeps the link color but drops the default underline.
                ds.isUnderlineText = false
            }
        }
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showPrivacyText(1)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#2493FC")
                ds.isUnderlineText = false
            }
        }

        val textPolicy = SpannableStringBuilder(sourcePolicy).apply {
            // With EXCLUSIVE_INCLUSIVE, text inserted at a span's end would extend the span, while
            // text inserted at its start would not.
            setSpan(serviceSpan, indexAgreeService, indexAgreeService + agreeService.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            setSpan(privacySpan, indexAgreePrivacy, indexAgreePrivacy + agreePrivacy.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        findViewById<TextView>(R.id.txtAgree).apply {
            text = textPolicy
            // ClickableSpan only receives taps when LinkMovementMethod is set; the transparent
            // highlight hides the tap background.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }

        // The same alert is raised here at startup until a successful login turns it off.
        if (StatusModel.instance.needShowPrivacyAlert()) {
            showAlertDialog()
        }
    }

    internal fun showAlertDialog() {
        CustomDialog.Builder(this).apply {
            // Both buttons only dismiss the dialog; neither changes the agreement checkbox.
            setPositiveButton { dialog, _ -> dialog.dismiss() }
            setNegativeButton { dialog, _ -> dialog.dismiss() }
        }.create().show()
    }

    private fun showPrivacyText(type: Int) {
        val intent = Intent(this, PrivacyActivity::class.java)
        intent.putExtra("type", type)
        startActivity(intent)
    }

    private fun checkLoginText() {
        val account: String = findViewById<EditText>(R.id.accountEt)?.text.toString()
        val pwd: String = findViewById<EditText>(R.id.passwordEt)?.text.toString()
        // Text made only of whitespace counts as blank, so such input keeps the button disabled.
        findViewById<Button>(R.id.loginBtn)?.isEnabled = (StringUtil.isNotBlank(account) && StringUtil.isNotBlank(pwd))
    }

    /**
     * Only afterTextChanged does work, so the button state is rechecked after every edit to either
     * field.
     */
    var textListener: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            checkLoginText()
        }
    }
}
