/*
 * Plain stand-in for the mPaaS scan SDK's entry point. The camera scanner is a device and is not
 * rebuilt: startMPaasScanActivity keeps the callback, and scan() plays the camera.
 */
package com.alipay.android.phone.scancode.export.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.alipay.android.phone.scancode.export.ScanCallback
import com.alipay.android.phone.scancode.export.ScanRequest

object MPScan {
    /** The callback of the scan in progress. */
    var callback: ScanCallback? = null

    fun startMPaasScanActivity(activity: Activity, request: ScanRequest, callback: ScanCallback) {
        this.callback = callback
    }

    /** Plays the camera: a scanned text reaches the callback as its intent's data; null is a cancel. */
    fun scan(text: String?) {
        if (text != null) {
            callback?.onScanResult(true, Intent().setData(Uri.parse(text)))
        } else {
            callback?.onScanResult(false, null)
        }
    }
}
