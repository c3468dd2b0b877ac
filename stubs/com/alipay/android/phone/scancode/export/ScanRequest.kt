/*
 * Stand-in for the mPaaS scan SDK's request. The camera scanner is a device and is not rebuilt:
 * see adapter.MPScan.
 */
package com.alipay.android.phone.scancode.export

class ScanRequest {
    private var scanType: ScanType? = null
    private var titleText: String? = null
    private var viewText: String? = null
    private var openTorchText: String? = null
    private var closeTorchText: String? = null

    fun setScanType(scanType: ScanType) {
        this.scanType = scanType
    }

    fun setTitleText(text: String?) {
        titleText = text
    }

    fun setViewText(text: String?) {
        viewText = text
    }

    fun setOpenTorchText(text: String?) {
        openTorchText = text
    }

    fun setCloseTorchText(text: String?) {
        closeTorchText = text
    }

    enum class ScanType {
        QRCODE
    }
}
