/*
 * Serializable password check result; check becomes false when the field is absent.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import kotlinx.serialization.Serializable

@Serializable
data class PasswordCheckData(val check : Boolean = false)
