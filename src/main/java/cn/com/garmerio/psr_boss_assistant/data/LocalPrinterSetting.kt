/*
 * Holds mutable local printer settings; every field has a default, so a no-argument instance is
 * usable before anything is set.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization fills absent fields from these defaults.
 */
@Serializable
data class LocalPrinterSetting(
    var usbDeviceName:String = "",
    var paperWidth:Int = 384,
    var copyCount:Int = 1,
    var blankRowCount:Int = 0,
    var printerType:String = "JGPRINTER",
    var xinyeCloudApiKey:String = "",
    var xinyeCloudPrinterId:String = "",
    var useInnerPrinter:Boolean = false,
)
