package com.zallevan.ntt.util

object StringUtil {
    fun isNotBlank(str: String?): Boolean = !str.isNullOrBlank()

    fun isHttpUrl(str: String): Boolean = str.startsWith("http://") || str.startsWith("https://")
}
