/*
 * Request body for starting a session, serialized by Moshi under the listed JSON names; location
 * defaults to null.
 */
package com.dradebex.androidsdk.model.sessions

import com.squareup.moshi.Json

class SessionBody(
    @Json(name = "gameId")
    var gameId: String,
    @Json(name = "token")
    var token: String,
    @Json(name = "externalPlayerId")
    var externalPlayerId: String?,
    @Json(name = "location")
    var location: Location? = null
)
