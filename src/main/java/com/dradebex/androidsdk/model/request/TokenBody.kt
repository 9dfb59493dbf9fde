package com.dradebex.androidsdk.model.request

import com.squareup.moshi.Json

/**
 * Request body that carries only the session token.
 */
class TokenBody(
    @Json(name = "token") val token: String
)
