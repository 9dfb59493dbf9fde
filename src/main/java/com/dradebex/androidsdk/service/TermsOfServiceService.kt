package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.ToS.TermsOfService

import io.reactivex.Flowable

/**
 * Gear ToS calls use the gear client and gear token; Core ToS calls use the sdk client and sdk
 * token.
 */
object TermsOfServiceService {

    /**
     * Get the latest Gear Terms of Service.
     * @return Flowable<VsResponse<TermsOfService>>
     */
    @JvmStatic
    fun fetchGearTos(): Flowable<VsResponse<TermsOfService>> {

        // Fetching needs no token, only an initialized gear client.
        return RESTService.gear!!.getCurrentTos()
    }


    /**
     * Accept a Gear Terms of Service
     * @return Flowable<VsResponse<TermsOfService>>
     */
    @JvmStatic
    fun acceptGearTos(): Flowable<VsResponse<TermsOfService>> {

        // Throws TokenEmptyOrNullException before sending if the gear token is empty.
        return RESTService.gear!!.acceptLatestTos(authToken = RESTService.gearToken)
    }


    /**
     * Accept a specific Gear Terms of Service
     * @param tosId (String) - The ID of the specified Terms of Service that a Player is accepting
     * @return Flowable<VsResponse<TermsOfService>>
     */
    @JvmStatic
    fun acceptGearTos(tosId: String): Flowable<VsResponse<TermsOfService>> {

        // Overload of acceptGearTos that names a specific ToS instead of the latest one.
        return RESTService.gear!!.acceptTosById(authToken = RESTService.gearToken, tosId = tosId)
    }


    /**
     * Get a Core Terms of Service
     * @param gameId (String) - The GameId whose Terms of Service will be fetched
     * @return Flowable<VsResponse<TermsOfService>>
     */
    @JvmStatic
    fun fetchCoreTos(gameId: String): Flowable<VsResponse<TermsOfService>> {

        // Core ToS is looked up per game and sent without a token.
        return RESTService.sdk!!.getTermsOfService(gameId = gameId)
    }


    /**
     * Accept a Core Terms of Service
     * @return Flowable<VsResponse<TermsOfService>>
     */
    @JvmStatic
    fun acceptCoreTos(): Flowable<VsResponse<TermsOfService>> {

        // Uses the sdk token, so it fails while sdkToken is empty even if a gear token is set.
        return RESTService.sdk!!.acceptTos(token = RESTService.sdkToken)
    }
}
