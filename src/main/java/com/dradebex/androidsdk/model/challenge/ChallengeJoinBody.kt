package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json

/**
 * Public class for joining a challenge.
 */
internal class ChallengeJoinBody(
    @Json(name = "token") val token: String,
    @Json(name = "prizeTypeId") val prizeTypeId: String,
    @Json(name = "externalMatchId") val externalMatchId: String
)
