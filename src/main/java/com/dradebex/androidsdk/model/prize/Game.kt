/*
 * Holds a game's id and name, both optional, read from JSON.
 */
package com.dradebex.androidsdk.model.prize

import com.squareup.moshi.Json

class Game {
    @Json(name = "id")
    var id : String? = null
    @Json(name = "name")
    var name : String? = null
}
