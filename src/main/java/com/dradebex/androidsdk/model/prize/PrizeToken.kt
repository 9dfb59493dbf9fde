/*
 * Holds a prize token whose id, token and state are all required.
 */
package com.dradebex.androidsdk.model.prize

import com.squareup.moshi.Json

class PrizeToken(
        @Json(name = "id") var id: String,
        @Json(name = "token") var token: String,
        @Json(name = "state") var state: String
)
