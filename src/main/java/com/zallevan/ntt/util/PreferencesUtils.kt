/*
 * Reads and writes strings and booleans in a single private SharedPreferences file. Every write
 * uses apply, so later reads see the value at once while the disk write happens in the background.
 */
package com.zallevan.ntt.util

import android.content.Context
import android.content.SharedPreferences

object PreferencesUtils {
    private const val PREFERENCE_NAME = "ntt"

    /**
     * The context must be non-null; the !! throws otherwise.
     */
    private fun preferences(context: Context?): SharedPreferences =
        context!!.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    fun putString(context: Context?, key: String, value: String?) {
        preferences(context).edit().putString(key, value).apply()
    }

    fun getString(context: Context?, key: String, defaultValue: String): String {
        // Falls back to the default whenever the stored value comes back null.
        return preferences(context).getString(key, defaultValue) ?: defaultValue
    }

    fun putBoolean(context: Context?, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    fun getBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return preferences(context).getBoolean(key, defaultValue)
    }
}
