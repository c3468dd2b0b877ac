/*
 * Test helpers read, through Robolectric's shadow, the last URL loaded by the activity's system
 * WebView; mWebView must already be set, or the !! throws.
 */
package com.zallevan.ntt.ui

import org.robolectric.Shadows.shadowOf

/** The system WebView that the X5 WebView wraps when no X5 core is there. */
fun BaseWebActivity.systemWebView() = mWebView!!.view as android.webkit.WebView

fun BaseWebActivity.loadedUrl(): String? = shadowOf(systemWebView()).lastLoadedUrl
