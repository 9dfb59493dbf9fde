/*
 * Moshi model of two nullable counters read from "seen" and "sent".
 */
package com.dradebex.androidsdk.model.player

import com.squareup.moshi.Json

class Locates {

    @Json(name = "seen")
    var seen: Int? = null

    @Json(name = "sent")
    var sent: Int? = null
}
