/*
 * Stand-in for the mPaaS scan SDK's request. The camera scanner is a device and is not rebuilt:
 * see adapter.MPScan.
 */
package com.alipay.android.phone.scancode.export

class ScanRequest {
    private var scanType: ScanType? = null
    private val texts = HashMap<String, String?>()

    fun setScanType(scanType: ScanType) {
        this.scanType = scanType
    }

    fun setTitleText(text: String?) {
        texts["title"] = text
    }

    fun setViewText(text: String?) {
        texts["view"] = text
    }

    fun setOpenTorchText(text: String?) {
        texts["openTorch"] = text
    }

    fun setCloseTorchText(text: String?) {
        texts["closeTorch"] = text
    }

    enum class ScanType {
        QRCODE
    }
}
