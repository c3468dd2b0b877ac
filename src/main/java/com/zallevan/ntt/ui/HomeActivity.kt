/*
 * Splash screen that waits about one second on a background thread. It then opens MainActivity if
 * StatusModel reports a login, or LoginActivity if not, and finishes itself.
 */
package com.zallevan.ntt.ui

import android.content.Intent
import android.os.Bundle

import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel
import com.zallevan.ntt.base.BaseActivity

import kotlin.concurrent.thread

/**
 * 启动后的动画页面
 */
class HomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        thread {
            Thread.sleep(1000)
            startNextActivity()
        }
    }

    /** 开启下一个Activity */
    private fun startNextActivity() {
        // startActivity and finish go through runOnUiThread because this method is called from the
        // background thread started in onCreate.
        runOnUiThread {
            if (StatusModel.instance.hasLogin()) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
            finish()
        }
    }
}
