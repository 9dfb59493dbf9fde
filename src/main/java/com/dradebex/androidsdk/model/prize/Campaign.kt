/*
 * Holds a campaign's required id plus optional name and redemption procedure from JSON.
 */
package com.dradebex.androidsdk.model.prize

import com.squareup.moshi.Json

class Campaign(
    @Json(name = "id") var id: String,
    @Json(name = "name") var name: String? = null,
    @Json(name = "redemptionProcedure") var redemptionProcedure: String? = null
)
