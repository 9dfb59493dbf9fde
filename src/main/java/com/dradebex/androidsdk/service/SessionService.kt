package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.sessions.Location
import com.dradebex.androidsdk.model.sessions.Session
import com.dradebex.androidsdk.model.sessions.SessionBody

import io.reactivex.Flowable

/**
 * Session calls use the sdk client; start also needs a gear token.
 */
object SessionService {

    /**
     * Starts a new session in the given GameId
     * @param gameId (String) - The GameId that a Session will be started in
     * @param externalPlayerId (String) - The external Player Id that the Session will be started by
     * @param location (Location) - The Player's Location when starting the Session
     * @return Flowable<VsResponse<Session>>
     */
    @JvmStatic
    fun start(gameId: String, externalPlayerId: String?, location: Location? = null): Flowable<VsResponse<Session>> {

        // Reading gearToken throws TokenEmptyOrNullException if no gear token is set, so a session
        // cannot start anonymously.
        return RESTService.sdk!!.createSession(SessionBody(gameId = gameId,
                                                           token = RESTService.gearToken,
                                                           externalPlayerId = externalPlayerId,
                                                           location = location))
    }


    /**
     * End a Session
     * @param sessionId (String) - The Session's ID that will be ended
     * @return Flowable<VsResponse<Session>>
     */
    @JvmStatic
    fun end(sessionId: String): Flowable<VsResponse<Session>> {

        // Only the session id is sent; no token is attached to this call.
        return RESTService.sdk!!.sessionEnd(sessionId = sessionId)
    }
}
