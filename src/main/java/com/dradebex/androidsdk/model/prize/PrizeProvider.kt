/*
 * Holds a prize provider's id, name and type, all optional, from JSON.
 */
package com.dradebex.androidsdk.model.prize

import com.squareup.moshi.Json

class PrizeProvider {
    @Json(name = "id")
    var id : String? = null
    @Json(name = "name")
    var name : String? = null
    @Json(name = "type")
    var type : String? = null
}
