/*
 * Acts as a Moshi adapter that parses a raw JSON string into an org.json JSONObject and passes it
 * on only when its "success" flag is true. Otherwise it throws a VersusException whose message is
 * built from the "errors" array. Writing back to JSON is not supported, since the ToJson side
 * throws on every call.
 */
package com.dradebex.androidsdk.service.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import com.dradebex.androidsdk.exceptions.UnsupportedException
import com.dradebex.androidsdk.exceptions.VersusException
import org.json.JSONObject

/**
 * Test adapter that checks whether a response is in a success or failure state.
 */
@Deprecated(message = "test adapter, might not be necessary")
class VsJsonAdapter {

    val success = "success"
    val errors = "errors"

    @FromJson
    fun fromJson(jsonString: String): JSONObject {
        val json = JSONObject(jsonString)
        // getBoolean throws a JSONException when the key is missing or is not a boolean, and
        // getJSONArray below does the same for "errors".
        if (!json.getBoolean(success)) {
            val str = StringBuilder()
            val errorsArray = json.getJSONArray(errors)
            Moshi.Builder().build().adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java)).fromJson(errorsArray.toString())
            // An empty errors array gives the range 0..-1, so the loop never runs and the
            // exception carries no text.
            for (i in 0..errorsArray.length() - 1) {
                // One message per line.
                str.append(errorsArray.getString(i)).append(System.getProperty("line.separator"))
            }
            throw VersusException(str.toString())
        }
        return json
    }

    @ToJson
    fun toJson(jsonResponse: JSONObject): JSONObject   {
        throw UnsupportedException("This action is currently not supported")
    }
}
