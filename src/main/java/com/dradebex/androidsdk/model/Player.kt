/*
 * Moshi model of a player linking a game, an account and an external player id; every field is
 * nullable.
 */
package com.dradebex.androidsdk.model

import com.squareup.moshi.Json

class Player {
    @Json(name = "id")
    var id: String? = null
    @Json(name = "gameId")
    var gameId: String? = null
    @Json(name = "accountId")
    var accountId: String? = null
    @Json(name = "externalPlayerId")
    var externalPlayerId: String? = null
    @Json(name = "name")
    var name: String? = null
}
