/*
 * Holds a match instance's id, name and niceId, all optional, read from JSON.
 */
package com.dradebex.androidsdk.model.prize

import com.squareup.moshi.Json

class PrizeMatchInstance {
    @Json(name = "id")
    var id: String? = null

    @Json(name = "name")
    var name: String? = null

    @Json(name = "niceId")
    var niceId: String? = null
}
