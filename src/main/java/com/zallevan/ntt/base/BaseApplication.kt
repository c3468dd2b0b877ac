/*
 * Records the application context in onCreate so that startInit, called later once the user
 * agrees, can start the X5 core with it.
 */
package com.zallevan.ntt.base

import android.app.Application
import android.content.Context

import com.tencent.smtt.sdk.QbSdk

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }

    companion object {
        var context: Context? = null

        /** 用户同意协议后再初始化X5内核 */
        fun startInit() {
            QbSdk.initX5Environment(context, null)
        }
    }
}
