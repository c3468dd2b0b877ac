/*
 * Stand-in for the mPaaS scan SDK's request. The camera scanner is a device and is not rebuilt
 * (see adapter.MPScan): there is no scanner screen, so the type and texts it would show are not kept.
 */
package com.alipay.android.phone.scancode.export

class ScanRequest {
    fun setScanType(scanType: ScanType) {}

    fun setTitleText(text: String?) {}

    fun setViewText(text: String?) {}

    fun setOpenTorchText(text: String?) {}

    fun setCloseTorchText(text: String?) {}

    enum class ScanType {
        QRCODE
    }
}
