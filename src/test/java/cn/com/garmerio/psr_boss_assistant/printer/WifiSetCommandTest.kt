/*
 * Checks the gprinter UDP Wi-Fi setting commands. Each builds an AT command text ending in \r from
 * its values, and empty values build none. Every command reads an "+ok" reply as success, an
 * "+ERR" reply as failure, and a null reply as no result.
 */
package cn.com.garmerio.psr_boss_assistant.printer

import com.gprinter.udp.CommandUDP
import com.gprinter.udp.wifi.set.ResultResp
import com.gprinter.udp.wifi.set.SettingApLannCommand
import com.gprinter.udp.wifi.set.SettingApSsidCommand
import com.gprinter.udp.wifi.set.SettingStaDnsCommand
import com.gprinter.udp.wifi.set.SettingStaSsidCommand
import com.gprinter.udp.wifi.set.SettingWifiModeCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WifiSetCommandTest {
    /**
     * Both tests use the same five commands.
     */
    private val commands = listOf(
        SettingApLannCommand("192.168.1.5", "255.255.255.0"),
        SettingApSsidCommand("Shop"),
        SettingStaDnsCommand("8.8.8.8"),
        SettingStaSsidCommand("Home"),
        SettingWifiModeCommand("STA"),
    )

    @Test
    fun eachCommandBuildsItsAtCommand() {
        // Most commands put their values straight after the AT keyword.
        // SettingApSsidCommand("Shop") also adds fixed fields around the SSID, giving
        // AT+WAP=11BGN,Shop,CH1\r.
        assertEquals(
            listOf("AT+LANN=192.168.1.5,255.255.255.0\r", "AT+WAP=11BGN,Shop,CH1\r", "AT+WSDNS=8.8.8.8\r", "AT+WSSSID=Home\r", "AT+WMODE=STA\r"),
            commands.map { String(it.command) },
        )
        // Empty values build nothing.
        assertNull(SettingApSsidCommand("").command)
        // An empty input gives null from three of the commands and a zero-length array from the
        // other two.
        assertNull(SettingStaSsidCommand(null).command)
        assertNull(SettingWifiModeCommand("").command)
        assertEquals(0, SettingApLannCommand("", "255.255.255.0").command.size)
        assertEquals(0, SettingStaDnsCommand("").command.size)
    }

    @Test
    fun replyWithPlusOkIsSuccessAnyOtherFailureNoneNoResult() {
        for (command: CommandUDP in commands) {
            // The first argument differs on each call; the parsed reply is cast to ResultResp, and
            // its result flag is checked.
            assertTrue((command.resolveResponseData(1L, "+ok\r\n\r\n".toByteArray()) as ResultResp).result)
            assertFalse((command.resolveResponseData(2L, "+ERR=-2\r\n".toByteArray()) as ResultResp).result)
            assertNull(command.resolveResponseData(3L, null))
        }
    }
}
