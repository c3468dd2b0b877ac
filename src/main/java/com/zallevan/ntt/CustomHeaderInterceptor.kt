/*
 * Rebuilds every outgoing OkHttp request with Accept: application/json, replacing any earlier
 * Accept value, then passes it on down the chain.
 */
package com.zallevan.ntt

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 为每个接口请求加上公共请求头
 */
class CustomHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().header("Accept", "application/json").build()
        return chain.proceed(request)
    }
}
