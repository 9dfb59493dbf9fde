/*
 * Moshi-mapped lists of the values challenges can be filtered by. Each list is null when its key
 * is absent.
 */
package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json
import com.dradebex.androidsdk.model.prize.PrizeType

/**
 * The challenge's filter object with the available filter options for challenges.
 */
class ChallengeFilter {

    @Json(name = "brands")
    var brands: List<ChallengeBrand>? = null

    /**
     * buyIns and the three count lists hold Ints, while gameModes and winConditions hold strings.
     */
    @Json(name = "buyIns")
    var buyIns: List<Int>? = null

    @Json(name = "gameModes")
    var gameModes: List<String>? = null

    @Json(name = "playerCounts")
    var playerCounts: List<Int>? = null

    @Json(name = "playersPerTeams")
    var playersPerTeams: List<Int>? = null

    /**
     * Prize types come as full PrizeType objects, and brands as ChallengeBrand objects, rather
     * than ids.
     */
    @Json(name = "prizeTypes")
    var prizeTypes: List<PrizeType>? = null

    @Json(name = "teamCounts")
    var teamCounts: List<Int>? = null

    @Json(name = "winConditions")
    var winConditions: List<String>? = null

}
