/*
 * Moshi model holding one error message string under the JSON key "errors".
 */
package com.dradebex.androidsdk.model.errors

import com.squareup.moshi.Json

/**
 * Error Object
 */
class ErrorObject (errorMsg: String) {

    @Json(name = "errors")
    var error: String = errorMsg
}
