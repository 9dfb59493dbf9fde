package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json

/**
 * This is model class for Match Start Body.
 */
internal class MatchStartBody(
    @Json(name = "token") val token: String,
    @Json(name = "externalMatchId") val externalMatchId: String?
)
