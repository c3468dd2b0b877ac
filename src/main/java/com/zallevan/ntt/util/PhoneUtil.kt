/*
 * Passes a number or address to the system dialler, SMS or mail screen by starting an intent from
 * the given context. The url goes through Uri.parse unchanged, so it must already carry its
 * scheme.
 */
package com.zallevan.ntt.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object PhoneUtil {
    /** 打开拨号界面，url为tel:号码 */
    fun openCallActivity(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
    }

    /** 打开短信界面，url为smsto:号码 */
    fun sendSms(context: Context, url: String, body: String) {
        // The sms_body extra prefills the message text.
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)).putExtra("sms_body", body))
    }

    /** 打开邮件界面，url为mailto:地址 */
    fun sendMailTo(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
    }
}
