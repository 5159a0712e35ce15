/*
 * Checks HotSpot's callbacks with plain JUnit. Each registered barcode receiver gets every posted
 * code until it is unregistered or all receivers are cleared. Keyboard-scan-mode changes reach
 * onKeyBoardScanModeChange in call order.
 */
package cn.com.garmerio.psr_boss_assistant.printer

import cn.com.garmerio.psr_boss_assistant.utils.HotSpot
import org.junit.Assert.assertEquals
import org.junit.Test

class HotSpotTest {
    @Test
    fun everyRegisteredReceiverGetsEachBarcodeUntilUnregistered() {
        val hotSpot = HotSpot()
        val first = mutableListOf<String>()
        val second = mutableListOf<String>()
        // The lambda is kept in a val because unregistering needs the same function instance. The
        // second, anonymous receiver can only go through clearBarcodeReceiver.
        val toFirst: (String) -> Unit = { first += it }
        hotSpot.registerBarcodeReceiver(toFirst)
        hotSpot.registerBarcodeReceiver { second += it }

        hotSpot.postBarCode("6901234567892")
        hotSpot.unregisterBarcodeReceiver(toFirst)
        hotSpot.postBarCode("6909876543210")
        hotSpot.clearBarcodeReceiver()
        // This code is posted after the clear, so neither list receives it.
        hotSpot.postBarCode("0000")

        assertEquals(listOf("6901234567892"), first)
        assertEquals(listOf("6901234567892", "6909876543210"), second)
    }

    @Test
    fun scanModeSwitchReachesItsCallback() {
        val hotSpot = HotSpot()
        val modes = mutableListOf<Boolean>()
        hotSpot.onKeyBoardScanModeChange = { modes += it }
        hotSpot.setKeyboardScanMode(true)
        hotSpot.setKeyboardScanMode(false)
        assertEquals(listOf(true, false), modes)
    }
}
