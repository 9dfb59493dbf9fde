/*
 * Retrofit declarations for the sdk server, which handles sessions, players, challenges, prizes
 * and each game's terms of service. Each call's envelope is unwrapped by VsResponseAdapter, so
 * errors arrive as VersusException. The session token travels in three different ways depending on
 * the endpoint: as a "token" query parameter, inside a JSON body, or as a form field. Paging
 * parameter names also differ: prizes use per_page, challenges use pageSize.
 */
package com.dradebex.androidsdk.api

import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.ToS.TermsOfService
import com.dradebex.androidsdk.model.challenge.Challenge
import com.dradebex.androidsdk.model.challenge.ChallengeCancelBody
import com.dradebex.androidsdk.model.challenge.ChallengeFilter
import com.dradebex.androidsdk.model.challenge.ChallengeJoinRequest
import com.dradebex.androidsdk.model.challenge.ChallengeUpdateBody
import com.dradebex.androidsdk.model.paginator.ChallengePaginator
import com.dradebex.androidsdk.model.paginator.PrizePaginator
import com.dradebex.androidsdk.model.player.PlayerCreateBody
import com.dradebex.androidsdk.model.player.PlayerCreationResponse
import com.dradebex.androidsdk.model.prize.Prize
import com.dradebex.androidsdk.model.prize.PrizeFulfillRequest
import com.dradebex.androidsdk.model.request.TokenBody
import com.dradebex.androidsdk.model.sessions.Session
import com.dradebex.androidsdk.model.sessions.SessionBody
import io.reactivex.Flowable
import java.util.Date
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The sdk server: sessions, players, challenges, prizes and each game's terms of service. Calls
 * made for a session carry its id as the token.
 */
interface SDKAPI {

    /**
     * Starts a session from a JSON SessionBody.
     */
    @POST("sessions")
    fun createSession(@Body sessionBody: SessionBody): Flowable<VsResponse<Session>>

    /**
     * Ends the session named in the path.
     */
    @POST("sessions/{sessionId}/end")
    fun sessionEnd(@Path("sessionId") sessionId: String): Flowable<VsResponse<Session>>

    /**
     * Creates the game's player. PlayerCreateSubscriber then links it to the gear account.
     */
    @POST("players")
    fun playerCreate(@Body playerCreateBody: PlayerCreateBody): Flowable<VsResponse<PlayerCreationResponse>>

    /**
     * Paged with page and per_page, unlike challenges, which use pageSize.
     */
    @GET("prizes")
    fun getAllPrizes(@Query("token") sdkToken: String,
                     @Query("page") page: Int,
                     @Query("per_page") per_page: Int): Flowable<VsResponse<PrizePaginator>>

    /**
     * The token goes in the JSON TokenBody rather than in the query.
     */
    @POST("prizes/{prizeId}/redeem")
    fun redeemPrize(@Path("prizeId") prizeId: String?,
                    @Body tokenBody: TokenBody): Flowable<VsResponse<Prize>>

    @POST("prizes/{prizeId}/fulfill")
    fun fulfillPrize(@Path("prizeId") prizeId: String,
                     @Body prizeFulfillRequest: PrizeFulfillRequest): Flowable<VsResponse<Prize>>

    /**
     * eligible is sent as true or false. Retrofit omits a null rank from the URL.
     */
    @GET("challenges")
    fun getChallenges(@Query("token") token: String,
                      @Query("page") page: Int,
                      @Query("pageSize") pageSize: Int,
                      @Query("eligible") eligibility: Boolean,
                      @Query("rank") rank: Int?): Flowable<VsResponse<ChallengePaginator>>

    /**
     * The defaults let callers skip state and the completion range. Null values are left out of
     * the query. state takes server names such as ChallengeState.RUNNING.value, i.e. "running".
     */
    @GET("challenges/history")
    fun getChallengeHistory(@Query("token") token: String,
                            @Query("state") state: String? = null,
                            @Query("page") page: Int,
                            @Query("pageSize") pageSize: Int,
                            @Query("completedAtStart") completedAtStart: Date? = null,
                            @Query("completedAtEnd") completedAtEnd: Date? = null): Flowable<VsResponse<ChallengePaginator>>

    /**
     * Returns the filter options available for this token.
     */
    @GET("challenges/filters")
    fun getMatchFilters(@Query("token") token: String): Flowable<VsResponse<ChallengeFilter>>

    /**
     * Joins a challenge described by a JSON ChallengeJoinRequest.
     */
    @POST("challenges")
    fun joinChallenge(@Body body: ChallengeJoinRequest): Flowable<VsResponse<Challenge>>

    /**
     * Win and lose share ChallengeUpdateBody and differ only in the path.
     */
    @POST("challenges/{challengeId}/win")
    fun winChallenge(@Path("challengeId") challengeId: String,
                     @Body body: ChallengeUpdateBody): Flowable<VsResponse<Challenge>>

    @POST("challenges/{challengeId}/lose")
    fun loseChallenge(@Path("challengeId") challengeId: String,
                      @Body body: ChallengeUpdateBody): Flowable<VsResponse<Challenge>>

    /**
     * Cancelling takes its own body type, ChallengeCancelBody.
     */
    @POST("challenges/{challengeId}/cancel")
    fun cancelChallenge(@Path("challengeId") challengeId: String,
                        @Body body: ChallengeCancelBody): Flowable<VsResponse<Challenge>>

    /**
     * Fetches a game's current terms by its id, with no token.
     */
    @GET("games/{gameId}/tos")
    fun getTermsOfService(@Path("gameId") gameId: String): Flowable<VsResponse<TermsOfService>>

    /**
     * Sends the token as a form field, unlike the gear server's acceptance calls, which use a
     * header.
     */
    @FormUrlEncoded
    @POST("tos/accept")
    fun acceptTos(@Field("token") token: String): Flowable<VsResponse<TermsOfService>>
}
