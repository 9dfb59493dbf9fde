/*
 * Moshi model of a linked player's tallies of played, won and lost challenges and matches. Each
 * tally is a nullable Int that stays null when the JSON omits it.
 */
package com.dradebex.androidsdk.model.player

import com.squareup.moshi.Json

class LinkPlayerStats {

    @Json(name = "challengesLost")
    var challengesLost: Int? = null

    @Json(name = "challengesPlayed")
    var challengesPlayed: Int? = null

    @Json(name = "challengesWon")
    var challengesWon: Int? = null

    @Json(name = "matchesLost")
    var matchesLost: Int? = null

    @Json(name = "matchesPlayed")
    var matchesPlayed: Int? = null

    @Json(name = "matchesWon")
    var matchesWon: Int? = null
}
