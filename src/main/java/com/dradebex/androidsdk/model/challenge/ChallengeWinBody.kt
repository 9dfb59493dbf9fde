/*
 * Request body that reports player results for a challenge; it can be built empty and filled field
 * by field, or filled at once through the four-argument constructor.
 */
package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json
import com.dradebex.androidsdk.model.PlayerResult

/**
 * Request body reporting the results of a challenge.
 */
internal class ChallengeWinBody {
    @Json(name = "token")
    var token = ""

    var challengeId: String? = ""

    @Json(name = "externalMatchId")
    var externalMatchId: String? = null

    @Json(name = "results")
    var results: List<PlayerResult>? = null

    constructor() {}
    /**
     * Runs the empty constructor first, then overwrites every default; results is non-null here.
     */
    constructor(
        token: String, challengeId: String?,
        externalMatchId: String?, results: List<PlayerResult>
    ) : this() {
        this.token = token
        this.challengeId = challengeId
        this.externalMatchId = externalMatchId
        this.results = results
    }
}
