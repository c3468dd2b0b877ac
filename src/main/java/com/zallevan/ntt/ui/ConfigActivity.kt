/*
 * Lets the user edit and save a server address. The edit field is filled from StatusModel when the
 * screen is created. The save button is enabled only while the field holds non-blank text. Saving
 * stores the text through StatusModel, shows a toast and closes the screen, and tapping the
 * background layout hides the keyboard.
 */
package com.zallevan.ntt.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel
import com.zallevan.ntt.base.BaseActivity
import com.zallevan.ntt.util.StringUtil
import com.zallevan.ntt.util.Util

/**
 * 服务配置Activity
 */
class ConfigActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        init()
        showVersion()
    }

    private fun showVersion() {
        findViewById<TextView>(R.id.versionTv).text = Util.getVersionInfo(this)
    }

    private fun init() {
        // The watcher is attached before setText, so filling in the stored server value also runs
        // checkConfigText and sets the save button's starting enabled state.
        findViewById<EditText>(R.id.authEt)
                .addTextChangedListener(textListener)
        findViewById<EditText>(R.id.authEt)?.setText(StatusModel.instance.getServer())

        findViewById<Button>(R.id.saveBtn).setOnClickListener {
            val serverText = findViewById<EditText>(R.id.authEt)?.text.toString()
            StatusModel.instance.saveServerUrl(serverText)
            // 提示保存成功
            Util.sendToast(this, R.string.save_success)
            finish()
        }

        findViewById<ConstraintLayout>(R.id.mainLy).setOnClickListener { Util.hideKeyboard(this) }
    }

    /**
     * Reads the field again instead of using the Editable passed to the watcher; empty or
     * whitespace-only text disables saving through StringUtil.isNotBlank.
     */
    private fun checkConfigText() {
        val authEt = findViewById<EditText>(R.id.authEt)
        val s = authEt?.text.toString()
        findViewById<Button>(R.id.saveBtn)?.isEnabled = StringUtil.isNotBlank(s)
    }

    var textListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            checkConfigText()
        }
    }
}
