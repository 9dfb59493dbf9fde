/*
 * Moshi model holding a list of error messages under the JSON key "errors".
 */
package com.dradebex.androidsdk.model.errors

import com.squareup.moshi.Json

/**
 * Error Array
 */
class ErrorArray (errorMsgs: ArrayList<String>) {

    @Json(name = "errors")
    var errors: ArrayList<String> = errorMsgs
}
