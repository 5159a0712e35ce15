/*
 * Converts between integer flags in serialized data and Kotlin Booleans in both directions.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * 自定义序列化器：int(0/1) 与 Boolean 互转，非 0 视为 true
 */
object IntToBooleanSerializer : KSerializer<Boolean> {
    /**
     * Declared as an INT primitive so formats encode the value as a number, not a boolean.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("IntToBoolean", PrimitiveKind.INT)
    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeInt(if (value) 1 else 0)
    }
    override fun deserialize(decoder: Decoder): Boolean {
        // So 2 or -1 also decode to true, and encoding them again yields 1.
        return decoder.decodeInt() != 0
    }
}
