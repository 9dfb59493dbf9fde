/*
 * Forwards each challenge operation to the REST interface in RESTService.sdk and returns its
 * Flowable unchanged, so subscribing, threading and error handling are left to the caller. Most
 * calls pass RESTService.sdkToken, the token of the latest Session.
 */
package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.constants.ChallengeState
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.challenge.Challenge
import com.dradebex.androidsdk.model.challenge.ChallengeCancelBody
import com.dradebex.androidsdk.model.challenge.ChallengeFilter
import com.dradebex.androidsdk.model.challenge.ChallengeJoinRequest
import com.dradebex.androidsdk.model.challenge.ChallengeUpdateBody
import com.dradebex.androidsdk.model.paginator.ChallengePaginator

import io.reactivex.Flowable

import java.util.Date

/**
 * Every call goes through RESTService.sdk, whose getter throws RestServiceInitializationException
 * before the SDK is initialized instead of returning an error Flowable.
 */
object ChallengeService{

    @JvmStatic
    fun cancelChallenge(challengeCancelBody: ChallengeCancelBody): Flowable<VsResponse<Challenge>>? {
        // challengeId!! throws NullPointerException before any request is made if the body has no
        // id; the same id is sent both in the path and inside the body.
        return RESTService.sdk!!.cancelChallenge(challengeCancelBody.challengeId!!, challengeCancelBody)
    }

    @JvmStatic
    fun getChallengeFilters(): Flowable<VsResponse<ChallengeFilter>> {
        // The token is whatever the latest Session set; a call made before a session starts
        // throws TokenEmptyOrNullException.
        return RESTService.sdk!!.getMatchFilters(RESTService.sdkToken)
    }

    @JvmStatic
    @JvmOverloads
    fun getChallenges(page: Int, pageSize: Int, eligibility: Boolean = true, rank: Int? = null): Flowable<VsResponse<ChallengePaginator>> {
        return RESTService.sdk!!.getChallenges(RESTService.sdkToken, page, pageSize, eligibility, rank)
    }

    @JvmStatic
    fun getCurrentChallenges(state: ChallengeState, page: Int, pageSize: Int): Flowable<VsResponse<ChallengePaginator>> {
        // The state goes to the request as its string value.
        return RESTService.sdk!!.getChallengeHistory(RESTService.sdkToken, state.value, page, pageSize)
    }

    @JvmStatic
    fun getPreviousChallenges(completedAtStart: Date, completedAtEnd: Date, page: Int, pageSize: Int): Flowable<VsResponse<ChallengePaginator>> {
        // Named arguments skip the state filter, so this call filters only on the completion date
        // range.
        return RESTService.sdk!!.getChallengeHistory(RESTService.sdkToken, page = page, pageSize = pageSize, completedAtStart = completedAtStart, completedAtEnd = completedAtEnd)
    }

    @JvmStatic
    fun joinChallenge(body: ChallengeJoinRequest): Flowable<VsResponse<Challenge>> {
        // Unlike the other calls here, this one passes no session token, only the request body.
        return RESTService.sdk!!.joinChallenge(body)
    }

    @JvmStatic
    fun loseChallenge(challengeUpdateBody: ChallengeUpdateBody): Flowable<VsResponse<Challenge>> {
        // Same rule as cancelChallenge: a body without a challengeId throws before any request is
        // made.
        return RESTService.sdk!!.loseChallenge(challengeUpdateBody.challengeId!!, challengeUpdateBody)
    }

    @JvmStatic
    fun winChallenge(challengeUpdateBody: ChallengeUpdateBody): Flowable<VsResponse<Challenge>> {
        return RESTService.sdk!!.winChallenge(challengeUpdateBody.challengeId!!, challengeUpdateBody)
    }

}
