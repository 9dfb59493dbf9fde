/*
 * One match as read from JSON, with its buy-in, team layout, player counts, eligibility and
 * prizes.
 */
package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json
import com.dradebex.androidsdk.model.prize.Prize
import com.dradebex.androidsdk.model.prize.PrizeType

/**
 * Public class for a match instance.
 */
class MatchInstance {
    @Json(name = "buyIn")
    var buyIn: Int? = null

    @Json(name = "eligible")
    var eligible: Boolean? = null

    @Json(name = "gameMode")
    var gameMode: String? = null

    /**
     * Starts as an empty string, so it holds a non-null value even when the payload lacks the key.
     */
    @Json(name = "id")
    var id = ""

    @Json(name = "niceId")
    var niceId: String? = null

    /**
     * No code here links this count to playersJoined, teamCount or playersPerTeam.
     */
    @Json(name = "playerCount")
    var playerCount: Int? = null

    @Json(name = "playersPerTeam")
    var playersPerTeam: Int? = null

    @Json(name = "prizeType")
    var prizeType: PrizeType? = null

    @Json(name = "prizes")
    var prizes: List<Prize>? = null

    @Json(name = "teamCount")
    var teamCount: Int? = null

    @Json(name = "winCondition")
    var winCondition: String? = null

    @Json(name = "playersJoined")
    var playersJoined: Int? = null
}
