/*
 * Lets Volley send its requests through OkHttp. executeRequest copies the URL, headers, method and
 * body into an OkHttp request and runs it synchronously on the calling Volley thread. It then
 * turns the status, headers and body stream back into Volley's HttpResponse.
 */
package com.zallevan.ntt

import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.HttpResponse

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

/**
 * Volley的网络层，由OkHttp执行请求
 */
class OkHttp3Stack(private val client: OkHttpClient) : BaseHttpStack() {

    override fun executeRequest(request: Request<*>, additionalHeaders: Map<String, String>): HttpResponse {
        val builder = okhttp3.Request.Builder().url(request.url)
        // When a name is in both maps, the additional header wins: it comes later in the merged
        // map, and header() replaces earlier values.
        for ((name, value) in request.headers + additionalHeaders) {
            builder.header(name, value)
        }
        val method = METHODS[request.method]
        val body = request.body?.let { RequestBody.create(MediaType.parse(request.bodyContentType), it) }
        // OkHttp rejects a POST, PUT or PATCH without a body, so those get an empty one; for
        // example, a POST (index 1) with no Volley body sends zero bytes.
        builder.method(method, body ?: if (method in BODY_METHODS) RequestBody.create(null, ByteArray(0)) else null)

        val response = client.newCall(builder.build()).execute()
        // A header repeated in the response yields one Header for each of its values.
        val headers = response.headers().names().flatMap { name -> response.headers(name).map { Header(name, it) } }
        // Without a body, Volley gets only the status and headers.
        val responseBody = response.body() ?: return HttpResponse(response.code(), headers)
        return HttpResponse(response.code(), headers, responseBody.contentLength().toInt(), responseBody.byteStream())
    }

    companion object {
        /** 下标为Volley的Request.Method */
        private val METHODS = arrayOf("GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH")
        private val BODY_METHODS = setOf("POST", "PUT", "PATCH")
    }
}
