/*
 * Request body for linking a player to an account. Every constructor argument defaults to null, so
 * callers pass only the fields they have.
 */
package com.dradebex.androidsdk.model.player

import com.squareup.moshi.Json

class LinkPlayerToAccountBody(

    @Json(name = "playerId")
    var playerId: String? = null,

    @Json(name = "externalPlayerId")
    var externalPlayerId: String? = null,

    @Json(name = "gameId")
    var gameId: String? = null,

    @Json(name = "token")
    var token: String? = null,

    @Json(name = "name")
    var name: String? = null
)
