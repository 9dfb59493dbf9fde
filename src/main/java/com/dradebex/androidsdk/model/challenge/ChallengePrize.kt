/*
 * Holds one challenge prize as Moshi reads it from JSON; every property starts as null, so any key
 * missing from the payload stays null.
 */
package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json

/**
 * Public class for challenge prizes.
 */
internal class ChallengePrize {
    @Json(name = "cost")
    var cost: Int? = null

    @Json(name = "description")
    var description: String? = null

    @Json(name = "imageUrl")
    var imageUrl: String? = null

    @Json(name = "logoUrl")
    var logoUrl: String? = null

    @Json(name = "name")
    var name: String? = null

    /**
     * Read from a JSON array of strings; it is null when the key is absent and an empty list when
     * the array is empty.
     */
    @Json(name = "pictureUrls")
    var pictureUrls: List<String>? = null

    @Json(name = "rankNumber")
    private var rankNumber: Int? = null

    @Json(name = "value")
    var value: String? = null
}
