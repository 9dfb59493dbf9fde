/*
 * Moshi-mapped latitude and longitude pair; both are nullable Doubles.
 */
package com.dradebex.androidsdk.model

import com.squareup.moshi.Json

class Coordinates (
        @property:Json(name = "latitude")
        var latitude:Double?,
        @property:Json(name = "longitude")
        var longitude:Double?
)
