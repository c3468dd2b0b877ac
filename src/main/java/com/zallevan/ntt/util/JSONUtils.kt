/*
 * Holds one shared Gson and turns JSON text into the requested class, giving null instead of an
 * exception when the text does not parse.
 */
package com.zallevan.ntt.util

import com.google.gson.Gson
import com.google.gson.JsonParseException

object JSONUtils {
    private val gson = Gson()

    /** 解析失败返回null */
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        return try {
            gson.fromJson(json, clazz)
        } catch (e: JsonParseException) {
            null
        }
    }
}
