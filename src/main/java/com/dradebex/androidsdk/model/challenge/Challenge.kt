package com.dradebex.androidsdk.model.challenge

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.dradebex.androidsdk.factory.VsResponseAdapter
import com.dradebex.androidsdk.model.prize.Prize
import com.dradebex.androidsdk.service.ChallengeService
import com.dradebex.androidsdk.service.RESTService
import io.reactivex.Flowable
import java.util.Date
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

/**
 * The Parcelable support is empty: writeToParcel writes nothing and the Parcel constructor ignores
 * its source, so an unparcelled Challenge has every field null.
 */
class Challenge : Parcelable {

    @Json(name = "challengeStructureId")
    var challengeStructureId: String? = null

    @Json(name = "completedAt")
    var completedAt: Date? = null

    @Json(name = "createdAt")
    var createdAt: Date? = null

    @Json(name = "eligible")
    var eligible: Boolean? = null

    @Json(name = "externalChallengeId")
    var externalChallengeId: String? = null

    @Json(name = "gameMode")
    var gameMode: String? = null

    @Json(name = "id")
    var id: String? = null

    @Json(name = "maxRankRequired")
    var maxRankRequired: Int? = null

    @Json(name = "minRankRequired")
    var minRankRequired: Int? = null

    @Json(name = "needsReviewReason")
    var needsReviewReason: Boolean? = null

    @Json(name = "niceId")
    var niceId: String? = null

    @Json(name = "prize")
    var prize: Prize? = null

    @Json(name = "resolutionReason")
    var resolutionReason: String? = null

    @Json(name = "resolutionTitle")
    var resolutionTitle: String? = null

    @Json(name = "result")
    var result: String? = null

    @Json(name = "settledAt")
    var settledAt: Date? = null

    @Json(name = "startedAt")
    var startedAt: Date? = null

    @Json(name = "state")
    var state: String? = null

    @Json(name = "winCondition")
    var winCondition: String? = null

    /**
     * Settles the challenge as won and returns the updated [Challenge] object inside the Flowable.
     * @param playerResult Result of the Challenge.
     */
    fun win(playerResult: String): Flowable<VsResponseAdapter.VsResponse<Challenge>>? =
            ChallengeService.winChallenge(ChallengeUpdateBody(
                    token = RESTService.sdkToken,
                    challengeId = id,
                    externalChallengeId = externalChallengeId,
                    playerResults = playerResult)
            )


    /**
     * Settles the challenge as lost and returns the updated [Challenge] object inside the Flowable.
     * @param playerResult Result of the Challenge.
     */
    fun lose(playerResult: String): Flowable<VsResponseAdapter.VsResponse<Challenge>>? =
            ChallengeService.loseChallenge(ChallengeUpdateBody(
                    token = RESTService.sdkToken,
                    challengeId = id,
                    externalChallengeId = externalChallengeId,
                    playerResults = playerResult)
            )

    /**
     * Tries to cancel the challenge and return the 'cancelled' state of the canceled challenge.
     * @param reason Reason why the challenge is being cancelled represented as an internal code
     * @param reasonTitle Human readable reason for the cancellation.
     */
    @JvmOverloads
    fun cancel(reason: String, reasonTitle: String? = null): Flowable<VsResponseAdapter.VsResponse<Challenge>>? = ChallengeService.cancelChallenge(
            ChallengeCancelBody(
                    token = RESTService.sdkToken,
                    challengeId = id,
                    reason = reason,
                    reasonTitle = reasonTitle
            )
    )

    /**
     * Starts a challenge for a specific player and returns the updated [Challenge] object inside the Flowable.
     * @param externalChallengeId External ID of the challenge, stored on this object before joining.
     * @param rank The rank of the player
     */
    @JvmOverloads
    fun start(externalChallengeId: String, rank: Int? = null): Flowable<VsResponseAdapter.VsResponse<Challenge>>? {
        // The external ID is stored on this object before the join request is built, so it remains
        // set even if the request fails.
        this.apply {
            this.externalChallengeId = externalChallengeId
        }.run {
            // The prize type ID is null whenever prize or its prizeType is null, and the request
            // is still sent.
            return ChallengeService.joinChallenge(ChallengeJoinRequest(
                    token = RESTService.sdkToken,
                    prizeTypeId = this.prize?.prizeType?.id,
                    externalMatchId = externalChallengeId,
                    challengeStructureId = this.challengeStructureId,
                    rank = rank
            )
            )
        }
    }

    /**
     * There are no file descriptors in the parcel, so this returns 0.
     */
    override fun describeContents(): Int = 0

    /**
     * Nothing is written, which keeps this consistent with the Parcel constructor reading nothing.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    /**
     * A no-argument constructor lets the JSON adapter build the object and then set the fields.
     */
    constructor()

    /**
     * The parcel is discarded; every field keeps its null default.
     */
    constructor(source: Parcel) : this()


    companion object {
        // JvmField exposes CREATOR as a static field, which Android requires when it looks up
        // Parcelable creators.
        @JvmField
        val CREATOR: Parcelable.Creator<Challenge> = object : Parcelable.Creator<Challenge> {
            override fun createFromParcel(source: Parcel): Challenge {
                // The returned Challenge is always blank because nothing was parcelled.
                return Challenge(source)
            }

            override fun newArray(size: Int): Array<Challenge?> {
                // Array slots start as null and are filled in later by the caller.
                return arrayOfNulls(size)
            }
        }
    }
}
