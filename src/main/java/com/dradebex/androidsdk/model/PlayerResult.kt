/*
 * Moshi model carrying only a non-null player id.
 */
package com.dradebex.androidsdk.model

import com.squareup.moshi.Json

class PlayerResult (
        @Json(name = "playerId")
        var playerId: String
)
