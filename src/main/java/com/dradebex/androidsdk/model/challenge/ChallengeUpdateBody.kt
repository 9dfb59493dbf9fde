package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json

/**
 * Public challenge update request body
 */
class ChallengeUpdateBody(
    @Json(name = "token") val token: String,
    @Json(name = "challengeId") val challengeId: String?,
    @Json(name = "externalChallengeId") val externalChallengeId: String?,
    @Json(name = "playerResults") val playerResults: String?
)
