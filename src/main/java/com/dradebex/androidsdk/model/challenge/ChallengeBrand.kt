/*
 * Brand entry in ChallengeFilter.brands, pairing a nullable id with a nullable name.
 */
package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json

/**
 * The challenge's "brand" object
 */
class ChallengeBrand {

    @Json(name = "id")
    var id: String? = null

    @Json(name = "name")
    var name: String? = null

}
