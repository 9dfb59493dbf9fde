package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json

/**
 * Request body for cancelling a match.
 */
internal class MatchCancellation(
    @Json(name = "token") val token: String,
    @Json(name = "reason") val reason: String
)
