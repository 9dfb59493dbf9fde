/*
 * Retrofit declarations for the gear server, which handles accounts, login tokens, the gear terms
 * of service and player links. Every call returns a Flowable of VsResponse, so VsResponseAdapter
 * unwraps the success envelope, and a failed envelope reaches the subscriber as a VersusException.
 * Most calls send form fields. Player linking sends a JSON body, and the two accept calls carry
 * the caller's token in the Authorization header.
 */
package com.dradebex.androidsdk.api

import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.GearSession
import com.dradebex.androidsdk.model.ToS.TermsOfService
import com.dradebex.androidsdk.model.account.Account
import com.dradebex.androidsdk.model.account.AccountEmailResend
import com.dradebex.androidsdk.model.account.AccountVerification
import com.dradebex.androidsdk.model.player.LinkPlayerToAccountBody
import com.dradebex.androidsdk.model.player.LinkPlayerToAccountResponse
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The gear server: accounts, their tokens, the gear terms of service and player links.
 */
interface GearAPI {

    /**
     * Logs in: exchanges an email, a password and a device identifier for a GearSession.
     */
    @FormUrlEncoded
    @POST("tokens")
    fun getGearToken(@Field("email") email: String,
                     @Field("password") password: String,
                     @Field("deviceIdentifier") deviceIdentifier: String): Flowable<VsResponse<GearSession>>

    /**
     * Shares its Kotlin name with the login call, so the argument count picks the endpoint: two
     * strings refresh an existing token and three log in.
     */
    @FormUrlEncoded
    @POST("tokens/refresh")
    fun getGearToken(@Field("token") token: String,
                     @Field("deviceIdentifier") deviceIdentifier: String): Flowable<VsResponse<GearSession>>

    /**
     * AccountService formats birthdate as yyyy-MM-dd. Retrofit leaves a null tosId out of the
     * form.
     */
    @FormUrlEncoded
    @POST("accounts")
    fun createAccount(@Field("birthdate") birthdate: String,
                      @Field("email") email: String,
                      @Field("password") password: String,
                      @Field("tosId") tosId: String?): Flowable<VsResponse<Account>>

    /**
     * Returns the same AccountEmailResend type as forgotPassword.
     */
    @FormUrlEncoded
    @POST("accounts/verification")
    fun resendVerificationEmail(@Field("email") email: String): Flowable<VsResponse<AccountEmailResend>>

    @FormUrlEncoded
    @POST("accounts/password-reset")
    fun forgotPassword(@Field("email") email: String): Flowable<VsResponse<AccountEmailResend>>

    /**
     * The Kotlin parameter linkToken goes out as the form field "token".
     */
    @FormUrlEncoded
    @POST("accounts/verify")
    fun verify(@Field("email") email: String,
               @Field("token") linkToken: String): Flowable<VsResponse<AccountVerification>>

    /**
     * Sent as JSON through the converter, not form-encoded like the account calls.
     */
    @POST("players/link")
    fun linkPlayerToAccount(@Body linkPlayerBody: LinkPlayerToAccountBody): Flowable<VsResponse<LinkPlayerToAccountResponse>>

    /**
     * Needs no token.
     */
    @GET("tos")
    fun getCurrentTos(): Flowable<VsResponse<TermsOfService>>

    /**
     * authToken is sent exactly as given, so the caller supplies the whole header value.
     */
    @POST("tos/accept")
    fun acceptLatestTos(@Header("Authorization") authToken: String): Flowable<VsResponse<TermsOfService>>

    /**
     * Accepts a specific version; tosId fills the path segment.
     */
    @POST("tos/{tosId}/accept")
    fun acceptTosById(@Header("Authorization") authToken: String,
                      @Path("tosId") tosId: String): Flowable<VsResponse<TermsOfService>>
}
