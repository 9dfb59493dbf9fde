package com.dradebex.androidsdk.model.sessions

import com.squareup.moshi.Json

/**
 * The player's position sent with a session start; 0, 0 stands for "unknown".
 */
class Location(
    @Json(name = "latitude") val latitude: Float,
    @Json(name = "longitude") val longitude: Float
)
