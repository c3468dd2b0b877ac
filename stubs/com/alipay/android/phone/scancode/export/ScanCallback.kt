/*
 * Stand-in for the mPaaS scan SDK's callback: success with an intent whose data is the scanned text.
 */
package com.alipay.android.phone.scancode.export

import android.content.Intent

interface ScanCallback {
    fun onScanResult(success: Boolean, resultIntent: Intent?)
}
