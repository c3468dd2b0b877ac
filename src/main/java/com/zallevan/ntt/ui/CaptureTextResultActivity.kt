package com.zallevan.ntt.ui

import android.app.Activity
import android.content.Intent

import com.zallevan.ntt.base.BaseActivity

class CaptureTextResultActivity : BaseActivity() {

    override fun init() {

    }

    companion object {

        fun start(activity: Activity, result: String?) {
            activity.startActivity(Intent(activity, CaptureTextResultActivity::class.java).apply {
                putExtra(Intent.EXTRA_RETURN_RESULT, result)
            })
        }

    }
}
