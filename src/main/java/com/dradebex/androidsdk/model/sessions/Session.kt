/*
 * Holds the fields of a game session under the JSON names given to Moshi, and copies the session
 * id and player id into RESTService whenever either is assigned, so later requests carry them.
 */
package com.dradebex.androidsdk.model.sessions

import com.squareup.moshi.Json
import com.dradebex.androidsdk.service.RESTService

/**
 * The property initializers write the backing fields without running the setters, so a Session
 * built with the no-arg constructor leaves RESTService unchanged until id or playerId is assigned.
 */
class Session() {
    // Setting the id also updates the SDK token used by RESTService
    @Json(name = "id")
    var id: String = ""
        set(value) {
            field = value
            RESTService.sdkToken = value;
        }

    // Setting the player id also updates the player id used by RESTService
    @Json(name = "playerId")
    var playerId: String = ""
        set(value) {
            field = value
            RESTService.playerId = value;
        }

    @Json(name = "state")
    var state: String? = null
    @Json(name = "createdAt")
    var createdAt: String? = null
    @Json(name = "updatedAt")
    var updatedAt: String? = null
    @io.reactivex.annotations.Nullable
    @Json(name = "externalPlayerId")
    internal var externalPlayerId: String? = null

    constructor(id: String, playerId: String, state: String? = null, createdAt: String? = null, updatedAt: String? = null, externalPlayerId: String? = null) : this() {
        RESTService.sdkToken = id;
        RESTService.playerId = playerId;

        this.id = id
        this.playerId = playerId
        this.state = state
        this.createdAt = createdAt
        this.updatedAt = updatedAt
        this.externalPlayerId = externalPlayerId
    }
}
