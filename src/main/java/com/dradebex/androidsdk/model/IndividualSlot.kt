/*
 * One player's slot: its state and prize type, all non-null strings.
 */
package com.dradebex.androidsdk.model

import com.squareup.moshi.Json

class IndividualSlot(
    @Json(name = "playerId")
    val playerId: String,
    @Json(name = "state")
    val state: String,
    @Json(name = "prizeTypeId")
    val prizeTypeId: String
)
