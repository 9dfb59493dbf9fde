package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json

/**
 * Public class for joining a challenge.
 */
class ChallengeJoinRequest(
    @Json(name = "token") val token: String,
    @Json(name = "prizeTypeId") val prizeTypeId: String?,
    @Json(name = "externalChallengeId") val externalMatchId: String?,
    @Json(name = "challengeStructureId") val challengeStructureId: String?,
    @Json(name = "rank") val rank: Int? = null
)
