/*
 * Shows a result string as the whole screen. start puts the string under EXTRA_RETURN_RESULT, and
 * onCreate reads it back into a bare TextView, so a null result shows an empty view.
 */
package com.zallevan.ntt.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.zallevan.ntt.base.BaseActivity

class CaptureTextResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        setContentView(TextView(this).apply { text = intent.getStringExtra(Intent.EXTRA_RETURN_RESULT) })
    }

    companion object {

        fun start(activity: Activity, result: String?) {
            activity.startActivity(Intent(activity, CaptureTextResultActivity::class.java).apply {
                putExtra(Intent.EXTRA_RETURN_RESULT, result)
            })
        }

    }
}
