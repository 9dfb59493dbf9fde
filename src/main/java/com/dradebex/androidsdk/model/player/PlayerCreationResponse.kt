package com.dradebex.androidsdk.model.player

import com.squareup.moshi.Json

/**
 * A class containing the response from creating a player
 *
 * @property id of the player
 * @property gameId to associate the player with
 * @property name of the player
 */
class PlayerCreationResponse(

    @Json(name = "id")
    var id: String? = null,

    @Json(name = "gameId")
    var gameId: String? = null,

    @Json(name = "name")
    var name: String? = null
)
