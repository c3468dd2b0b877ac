/*
 * Fetches the web path for the logged-in user: getPath sends a GET through a Volley queue that
 * uses an OkHttp client, then passes the parsed GetWebPathResult or an error message to a
 * CallBack. The request URL and bearer token both come from the StatusModel singleton, so a server
 * and token should be saved before calling. failureMessage turns failures into localized text by
 * inspecting the JSON error body. The OkHttp client has a five-second connect, read and write
 * timeout, logs bodies with Authorization redacted, and uses the platform's default trust managers
 * and hostname verifier.
 */
package com.zallevan.ntt

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

import kotlin.text.Charsets

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import com.zallevan.ntt.base.BaseApplication
import com.zallevan.ntt.util.JSONUtils
import com.zallevan.ntt.util.Util

open class GetWebPathService(context: Context) {
    /** 默认超时时间，s */
    protected val TIME_OUT_SECONDS = 5
    /**
     * Built during construction by reading okHttpClient, so TIME_OUT_SECONDS must stay declared
     * above this line; Kotlin runs property initializers in order, and a later declaration would
     * still read 0 here, which OkHttp treats as no timeout.
     */
    var mQueue: RequestQueue? = Volley.newRequestQueue(context, OkHttp3Stack(okHttpClient))

    /**
     * Queues one request and returns at once; the callback runs later, once per completed request,
     * with either onSuccess or onFailed.
     */
    fun getPath(callback: CallBack) {
        val url = StatusModel.instance.getWebPathServer()
        val request: StringRequest = object : StringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                Util.print("返回结果：$response")
                // The result is nullable, and whatever fromJson returns, null included, goes
                // straight to onSuccess, so callers must handle a null result.
                val result: GetWebPathResult? = JSONUtils.fromJson(response, GetWebPathResult::class.java)
                callback.onSuccess(result)
            },
            Response.ErrorListener { error ->
                callback.onFailed(failureMessage(error))
            }) {
            // Returns a fresh map holding only Authorization, with the token read at the moment
            // Volley asks for headers rather than when getPath was called.
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Authorization"] = "Bearer " + statusModel.getToken()
                return params
            }
        }

        // mQueue is a settable nullable property, so if it has been set to null the request is
        // dropped and no callback fires.
        mQueue?.add(request)
    }

    /** 失败信息：密码错误，或其他错误 */
    protected fun failureMessage(error: VolleyError?): String? {
        // Handle error
        var msg: String? = BaseApplication.context?.getString(R.string.login_other_error)
        // Volley leaves networkResponse absent for timeouts and connection failures, so those keep
        // the generic login error text.
        val data = error?.networkResponse?.data
        if (data != null) {
            val errorResult = String(data, Charsets.UTF_8)
            Util.print("返回失败：" + errorResult)
            val result: ErrorResult? = JSONUtils.fromJson(errorResult, ErrorResult::class.java)
            if (result?.msg != null) {
                // Only these three msg values switch to the password error text; any other value,
                // an unparsable body or a missing msg keeps the generic text, and a null
                // application context yields null.
                if (result.msg == "101013"
                    || result.msg == "101045"
                    || result.msg == "102112"
                ) {
                    msg = BaseApplication.context?.getString(R.string.login_error_passwd)
                }
            }
        }
        return msg
    }

    /**
     * A getter with no backing field, so each read builds a new client with its own socket
     * factory; mQueue reads it once at construction.
     */
    protected val okHttpClient: OkHttpClient
        protected get() {
            val logging = HttpLoggingInterceptor()
            // 请求或者响应体
            logging.level = HttpLoggingInterceptor.Level.BODY
            // keep the bearer token out of the log output
            logging.redactHeader("Authorization")
            // The logger is added first, so it runs ahead of CustomHeaderInterceptor in the chain
            // and records requests as they are before that interceptor sees them.
            val builder =
                OkHttpClient.Builder().connectTimeout(TIME_OUT_SECONDS.toLong(), TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT_SECONDS.toLong(), TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT_SECONDS.toLong(), TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .sslSocketFactory(sslSocketFactory)
                    .hostnameVerifier(hostnameVerifier).addInterceptor(CustomHeaderInterceptor())
            return builder.build()
        }

    /**
     * Create the SSL socket factory
     *
     * @return the socket factory
     */
    val sslSocketFactory: SSLSocketFactory
        get() {
            try {
                val sc = SSLContext.getInstance("SSL")
                val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates; any setup failure is rethrown unchecked and so surfaces through
                // okHttpClient and the constructor.
                tmf.init(null as KeyStore?)
                val trustManagers: Array<TrustManager> = tmf.trustManagers
                sc.init(null, trustManagers, SecureRandom())
                return sc.socketFactory
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

    /**
     * Create the certificate validator
     *
     * @return the validator
     */
    val hostnameVerifier: HostnameVerifier
        get() = HttpsURLConnection.getDefaultHostnameVerifier()

    /**
     * Implemented by callers of getPath; onFailed receives the text chosen by failureMessage.
     */
    interface CallBack {
        fun onSuccess(result: GetWebPathResult?)
        fun onFailed(errInfo: String?)
    }

    companion object {
        /**
         * Shared by all instances and reassignable; getHeaders reads the token from whatever model
         * is held here at request time.
         */
        var statusModel: StatusModel = StatusModel.instance
    }
}
