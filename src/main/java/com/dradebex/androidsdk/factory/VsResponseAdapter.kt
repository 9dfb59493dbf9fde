package com.dradebex.androidsdk.factory

import com.dradebex.androidsdk.constants.StringConstants
import com.dradebex.androidsdk.exceptions.VersusException
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

/**
 * Reads the servers' envelope, {"success": true, "data": ...} or {"success": false, "errors": [...]}.
 * A failed envelope becomes a [VersusException] whose message is the server's errors, one a line.
 */
class VsResponseAdapter<T>(private val dataAdapter: JsonAdapter<T>) : JsonAdapter<VsResponseAdapter.VsResponse<T>>() {

    /**
     * The payload of a successful answer. It has no primary constructor, so Moshi's Kotlin adapter,
     * added to the clients before [FACTORY], leaves this type to [FACTORY].
     */
    class VsResponse<T> {
        val data: T

        constructor(data: T) {
            this.data = data
        }
    }

    override fun fromJson(reader: JsonReader): VsResponse<T> {
        // A missing success field counts as success. Only an explicit false or some error text
        // fails the answer.
        var success = true
        // Stays null when data is absent or JSON null; the cast below passes that null through as
        // T.
        var data: T? = null
        val errors = mutableListOf<String>()
        reader.beginObject()
        while (reader.hasNext()) {
            // Fields may come in any order. Unknown ones are skipped, so new server fields don't
            // break parsing.
            when (reader.nextName()) {
                "success" -> success = reader.nextBoolean()
                "data" -> data = dataAdapter.fromJson(reader)
                "errors" -> if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                    reader.beginArray()
                    while (reader.hasNext()) errors.add(reader.nextString())
                    reader.endArray()
                } else {
                    // errors may also arrive as a single string rather than an array.
                    errors.add(reader.nextString())
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Errors fail the answer even when success is true. For example, ["a","b"] gives the
        // message "a\nb"; with no text, a generic message is used.
        if (!success || errors.isNotEmpty()) {
            throw VersusException(if (errors.isEmpty()) StringConstants.SORRY_THERE_WAS_A_PROBLEM else errors.joinToString("\n"))
        }
        // Unchecked: a null in place of a non-null T shows up only where data is read.
        @Suppress("UNCHECKED_CAST")
        return VsResponse(data as T)
    }

    override fun toJson(writer: JsonWriter, value: VsResponse<T>?) {
        writer.beginObject()
        // Always writes a successful envelope; errors are never written.
        writer.name("success").value(true)
        writer.name("data")
        dataAdapter.toJson(writer, value?.data)
        writer.endObject()
    }

    companion object {
        /**
         * Builds the adapter for any VsResponse<T> from the adapter Moshi has for T.
         */
        @JvmField
        val FACTORY = JsonAdapter.Factory { type, annotations, moshi ->
            if (annotations.isEmpty() && Types.getRawType(type) == VsResponse::class.java && type is ParameterizedType) {
                // nullSafe turns "data": null into null before T's adapter sees it. Annotated
                // types fall through to the other factories.
                VsResponseAdapter(moshi.adapter<Any>(type.actualTypeArguments[0]).nullSafe())
            } else {
                null
            }
        }
    }
}
