/*
 * Serializable request body that sends the terminal type and version code as JSON under the
 * snake_case keys terminal_type and version_code.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VersionRequest(@SerialName(value = "terminal_type") var terminalType: Int,
                          @SerialName(value = "version_code") var versionCode: Int)
