/*
 * Describes one sponsorship attached to a challenge, filled by Moshi from JSON; each property
 * defaults to null, so absent keys leave it unset.
 */
package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json

/**
 * A class to represent a sponsorship on a challenge
 */
internal class ChallengeSponsorship {
    /**
     * Moshi's Int adapter accepts only whole JSON numbers here.
     */
    @Json(name = "amount")
    var amount: Int? = null

    @Json(name = "id")
    var id: String? = null

    @Json(name = "logoUrl")
    var logoUrl: String? = null

    @Json(name = "message")
    var message: String? = null

    @Json(name = "sponsorId")
    var sponsorId: String? = null

    @Json(name = "sponsorName")
    var sponsorName: String? = null

    @Json(name = "sponsorType")
    var sponsorType: String? = null
}
