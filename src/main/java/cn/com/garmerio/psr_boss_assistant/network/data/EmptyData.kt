/*
 * Serializable class with no properties, so kotlinx.serialization encodes it as an empty JSON
 * object.
 */
package cn.com.garmerio.psr_boss_assistant.network.data

import kotlinx.serialization.Serializable

@Serializable
class EmptyData
