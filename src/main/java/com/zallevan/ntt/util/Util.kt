/*
 * Collects small UI helpers: debug logging under one tag, short toasts from a resource id or a
 * string, hiding the soft keyboard, and reading the installed versionName.
 */
package com.zallevan.ntt.util

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

object Util {
    private const val TAG = "ntt"

    fun print(message: String) {
        Log.d(TAG, message)
    }

    fun sendToast(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    fun sendToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Using the decor view's window token closes the keyboard no matter which view in the
        // window has focus.
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /** 版本号：清单中的versionName */
    fun getVersionInfo(context: Context): String? {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
