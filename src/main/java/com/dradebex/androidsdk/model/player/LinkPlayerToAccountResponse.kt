/*
 * Moshi model of the reply after a player is linked. It holds account id, balance, name, email and
 * secret, plus nested Game, Locates, notification and stats objects. Every field is nullable.
 */
package com.dradebex.androidsdk.model.player

import com.squareup.moshi.Json
import com.dradebex.androidsdk.model.prize.Game

class LinkPlayerToAccountResponse {
    
    @Json(name = "accountId")
    var accountId: String? = null

    @Json(name = "balance")
    var balance: Int? = null

    @Json(name = "email")
    var email: String? = null

    @Json(name = "game")
    var game: Game? = null

    @Json(name = "id")
    var id: String? = null

    /**
     * Locates has the same "seen" and "sent" counters as LinkPlayerNotifications but is a separate
     * type.
     */
    @Json(name = "locates")
    var locates: Locates? = null

    @Json(name = "name")
    var name: String? = null

    @Json(name = "notifications")
    var notifications: LinkPlayerNotifications? = null

    @Json(name = "secret")
    var secret: String? = null

    @Json(name = "stats")
    var stats: LinkPlayerStats? = null
}
