/*
 * Lets a JSON field that the server sends either as an object or as an array map to a nullable
 * Kotlin value. Decoding first reads the whole element, returns null for any array or JSON null,
 * and only then decodes the element with the wrapped serializer. Encoding just writes the value,
 * or null.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull

/**
 * Reads a JSON array (the PHP-style empty object `[]`) or null as null, and anything else with
 * serializer. JSON input only.
 */
open class EmptyArrayAsNullSerializer<T : Any>(private val serializer: KSerializer<T>) : KSerializer<T?> {
    /**
     * The descriptor is made nullable so that it matches the T? this serializer produces.
     */
    override val descriptor: SerialDescriptor = serializer.descriptor.nullable

    override fun deserialize(decoder: Decoder): T? {
        val decoder = decoder as JsonDecoder
        val element = decoder.decodeJsonElement()
        if (element is JsonArray || element is JsonNull) return null
        return decoder.json.decodeFromJsonElement(serializer, element)
    }

    @OptIn(ExperimentalSerializationApi::class)
    override fun serialize(encoder: Encoder, value: T?) {
        encoder.encodeNullableSerializableValue(serializer, value)
    }
}
