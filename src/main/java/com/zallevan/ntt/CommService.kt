/*
 * Sends an OAuth password-grant login as a Volley POST to the auth server address held by
 * StatusModel, with the account and password as form fields. The reply reaches the caller only
 * through LoginCallBack. On success the body is parsed with JSONUtils. On error the inherited
 * failureMessage text is passed on, or an empty string when that is null.
 */
package com.zallevan.ntt

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import com.zallevan.ntt.util.JSONUtils
import com.zallevan.ntt.util.Util

/**
 * 登录服务：以OAuth密码模式获取token
 */
class CommService(context: Context) : GetWebPathService(context) {

    fun login(account: String, password: String, callback: LoginCallBack) {
        val request: StringRequest = object : StringRequest(Request.Method.POST, StatusModel.instance.getAuthServer(),
            Response.Listener { response ->
                Util.print("登录成功")
                // Gets null rather than an exception when the body does not parse as JSON.
                callback.onSuccess(JSONUtils.fromJson(response, LoginResult::class.java))
            },
            Response.ErrorListener { error ->
                callback.onFailed(failureMessage(error).orEmpty())
            }) {
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["grant_type"] = "password"
                params["username"] = account
                params["password"] = password
                return params
            }
        }

        // With no queue the request is never sent, and neither callback runs.
        mQueue?.add(request)
    }

    interface LoginCallBack {
        fun onSuccess(loginResult: LoginResult?)
        fun onFailed(errInfo: String)
    }
}
