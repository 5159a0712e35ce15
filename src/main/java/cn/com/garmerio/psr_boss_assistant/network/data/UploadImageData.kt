/*
 * Serializable holder for a single url string, which defaults to empty when the input omits it.
 */
package cn.com.garmerio.psr_boss_assistant.network.data

import kotlinx.serialization.Serializable

@Serializable
data class UploadImageData(
    val url: String = ""
)
