/*
 * Game-level entry points that only delegate: challenge listing goes to ChallengeService with the
 * same defaults, and terms of service go to TermsOfServiceService by game id.
 */
package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.ToS.TermsOfService
import com.dradebex.androidsdk.model.paginator.ChallengePaginator

import io.reactivex.Flowable

object Game {
    @JvmStatic
    @JvmOverloads
    fun getChallenges(page: Int, pageSize: Int, eligible: Boolean = true, rank: Int? = null): Flowable<VsResponse<ChallengePaginator>>? {
        // The declared return type is nullable, but the value returned is ChallengeService's
        // Flowable as it is.
        return ChallengeService.getChallenges(page, pageSize, eligible, rank)
    }

    @JvmStatic
    fun getTermsOfService(gameId: String): Flowable<VsResponse<TermsOfService>>? {
        return TermsOfServiceService.fetchCoreTos(gameId)
    }

}
