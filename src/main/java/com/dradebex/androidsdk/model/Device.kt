/*
 * Moshi model for a device record tied to an account; every field is nullable and starts as null.
 */
package com.dradebex.androidsdk.model

import com.squareup.moshi.Json
import java.util.Date

class Device{
    @Json(name = "accountId")
    var accountId: String? = null
    @Json(name = "createdAt")
    var createdAt: Date? = null
    @Json(name = "id")
    var id: String? = null
    @Json(name = "updatedAt")
    var updatedAt: Date? = null
    @Json(name = "identifier")
    var identifier: String? = null
}
