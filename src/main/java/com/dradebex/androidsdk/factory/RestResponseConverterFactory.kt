/*
 * Turns each Retrofit response body into a JSONObject envelope based only on the body's content,
 * never on the HTTP status code. A top-level object with an errors key becomes success false,
 * status 400 and an ErrorObject. Any other object becomes success true, status 200 and the raw
 * text. responseBodyConverter hands the one shared JsonConverter to Retrofit.
 */
package com.dradebex.androidsdk.factory

import com.dradebex.androidsdk.model.errors.ErrorObject
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Retrofit Converter Factory that wraps every response body in a JSONObject
 * holding success, status and data entries.
 */
class RestResponseConverterFactory : Converter.Factory() {
    class JsonConverter : Converter<ResponseBody, JSONObject> {
        internal val SUCCESS = "success"
        internal val ERRORS = "errors"
        internal val DATA = "data"
        internal val STATUS = "status"

        @Throws(IOException::class)
        override fun convert(responseBody: ResponseBody): JSONObject {
            try {
                val result = JSONObject()
                // string() reads and consumes the whole body, so the body cannot be read again.
                val body = responseBody.string()
                // An empty body or a top-level JSON array throws JSONException here, and the outer
                // catch rethrows it as IOException.
                val response = JSONObject(body)

                if (response.has(ERRORS)) {
                    result.put(SUCCESS, false)
                    result.put(STATUS, 400)
                    // If getString throws, errors is read as an array and its elements are joined
                    // with the line separator, so ["a","b"] gives "a", a separator, then "b", with
                    // none after the last element.
                    try {
                        result.put(DATA, ErrorObject(response.getString(ERRORS)))
                    } catch (e: JSONException) {
                        // We may get an array back
                        val errors: JSONArray = response.getJSONArray(ERRORS)
                        val errorDetails = StringBuilder()
                        for (i in 0..errors.length() - 1) {
                            errorDetails.append(errors.get(i).toString())
                            if (i != errors.length() - 1) {
                                errorDetails.append(System.getProperty("line.separator"))
                            }
                        }
                        result.put(DATA, ErrorObject(errorDetails.toString()))
                    }

                } else {
                    result.put(SUCCESS, true)
                    result.put(STATUS, 200)
                    // data holds the unparsed body text, so callers must parse it themselves.
                    result.put(DATA, body)
                }

                return result
            } catch (e: JSONException) {
                e.printStackTrace()
                // Parse failures reach callers as an I/O failure of the call.
                throw IOException("Failed to parse JSON", e)
            }

        }

        companion object {
            val INSTANCE = JsonConverter()
        }
    }

    // The same JSON converter is used for every response type.
    override fun responseBodyConverter(type: Type?,
                                       annotations: Array<Annotation>?,
                                       retrofit: Retrofit?): Converter<ResponseBody, *>? {
        return JsonConverter.INSTANCE
    }
}
