/*
 * Holds a player's optional id and name as read from JSON.
 */
package com.dradebex.androidsdk.model.prize

import com.squareup.moshi.Json

class PrizePlayer {
    @Json(name = "id")
    var id: String? = null

    @Json(name = "name")
    var name: String? = null
}
