/*
 * Fans out each posted barcode to every registered callback in registration order, and forwards
 * scan-mode switches to one callback that must be assigned before setKeyboardScanMode runs, or the
 * lateinit access throws.
 */
package cn.com.garmerio.psr_boss_assistant.utils

class HotSpot {
    lateinit var onKeyBoardScanModeChange: (isActive: Boolean) -> Unit
    private val barcodeReceivers = mutableListOf<(String) -> Unit>()

    fun registerBarcodeReceiver(receiver: (String) -> Unit) {
        barcodeReceivers.add(receiver)
    }

    fun unregisterBarcodeReceiver(receiver: (String) -> Unit) {
        barcodeReceivers.remove(receiver)
    }

    fun clearBarcodeReceiver() {
        barcodeReceivers.clear()
    }

    fun postBarCode(barcode: String) {
        barcodeReceivers.forEach { it.invoke(barcode) }
    }

    fun setKeyboardScanMode(isActive: Boolean) {
        onKeyBoardScanModeChange(isActive)
    }
}
