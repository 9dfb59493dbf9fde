package com.dradebex.androidsdk.model.player

import com.squareup.moshi.Json
import java.util.Date

/**
 * A class to represent the info to create a player
 *
 * @property birthday of the player.
 * @property gameId to associate the player with.
 * @property clientIp of the player.
 * @property email associated with the player
 * @property externalPlayerId this player will be linked to.
 * @property imageUrl associated with the player
 * @property paypalEmail associated with the player
 * @property phoneNumber associated with the player
 * @property regionId associated with the player
 * @property tosId of the terms of service accepted upon creation
 * @property name of the player
 */
class PlayerCreateBody(

    @Json(name = "birthday")
    var birthday: Date?,

    @Json(name = "gameId")
    var gameId: String?,

    @Json(name = "clientIp")
    var clientIp: String? = null,

    @Json(name = "email")
    var email: String?,

    @Json(name = "externalPlayerId")
    var externalPlayerId: String?,

    @Json(name = "imageUrl")
    var imageUrl: String? = null,

    @Json(name = "paypalEmail")
    var paypalEmail: String? = null,

    @Json(name = "phoneNumber")
    var phoneNumber: String?,

    @Json(name = "regionId")
    var regionId: String? = null,

    @Json(name = "tosId")
    var tosId: String? = null,

    @Json(name = "name")
    var name: String?
)
