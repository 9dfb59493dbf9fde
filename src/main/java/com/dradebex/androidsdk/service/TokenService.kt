package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.GearSession

import io.reactivex.Flowable

/**
 * Token requests need only the gear client, not a stored token; these calls do not store the
 * returned session.
 */
object TokenService {

    /**
     * Get a new Gear token and refresh token
     * @param email (String) - Email associated with an existing Gear account
     * @param password (String) - Password of an existing Gear account
     * @param deviceIdentifier (String) - Identifier of the device
     * @return Flowable<VsResponse<GearSession>>
     */
    @JvmStatic
    fun getGearToken(email: String, password: String, deviceIdentifier: String): Flowable<VsResponse<GearSession>> {

        // Credential login; arguments are passed by position, so the order email, password, device
        // must match the API.
        return RESTService.gear!!.getGearToken(email, password, deviceIdentifier)
    }

    /**
     * Get an updated Gear token
     * @param token (String) - A valid token from a GearSession
     * @param deviceIdentifier (String) - Identifier of the device
     * @return Flowable<VsResponse<GearSession>>
     */
    @JvmStatic
    fun getGearToken(token: String, deviceIdentifier: String): Flowable<VsResponse<GearSession>> {

        // Refresh variant that swaps an existing token for a new one instead of using credentials.
        return RESTService.gear!!.getGearToken(token, deviceIdentifier)
    }
}
