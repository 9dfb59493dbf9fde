/*
 * Moshi model of a team's slot: state, rank as a string, and its IndividualSlot entries, all
 * nullable.
 */
package com.dradebex.androidsdk.model

import com.squareup.moshi.Json

class TeamSlot (
        @Json(name = "teamId")
        var teamId: String? = null,
        @Json(name = "state")
        var state: String? = null,
        @Json(name = "rank")
        var rank: String? = null,
        @Json(name = "individualSlots")
        var individualSlots: List<IndividualSlot>? = null
)
