/*
 * Mutable Moshi-mapped account whose properties are all nullable and default to null, so any key
 * missing from the JSON leaves its property null.
 */
package com.dradebex.androidsdk.model.account

import com.squareup.moshi.Json
import com.dradebex.androidsdk.model.Device
import java.util.Date

/**
 * The player's account object.
 */
class Account {

    @Json(name = "avatarUrl")
    var avatarUrl: String? = null

    @Json(name = "birthdate")
    var birthdate: Date? = null

    @Json(name = "countryCode")
    var countryCode: String? = null

    /**
     * Internal properties such as this one are still filled from JSON, but code outside the SDK
     * module cannot read them.
     */
    @Json(name = "deviceId")
    internal var deviceId: String? = null

    /**
     * Holds full Device objects, not ids.
     */
    @Json(name = "devices")
    var devices: List<Device>? = null

    @Json(name = "email")
    var email: String? = null

    @Json(name = "id")
    var id: String? = null

    @Json(name = "locationEnabled")
    internal var locationEnabled: Boolean? = null

    @Json(name = "name")
    var name: String? = null

    @Json(name = "phone")
    internal var phone: String? = null

    @Json(name = "state")
    internal var state: String? = null

    /**
     * Null means the key was absent, which is different from false.
     */
    @Json(name = "tosUpToDate")
    internal var tosUpToDate: Boolean? = null

}
