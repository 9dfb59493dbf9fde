/*
 * Models a won prize read from JSON and acts on it through PrizeService. Assigning imageUrl,
 * logoUrl or pictureUrls fetches each image via GlideHelper and stores PNG bytes in a matching
 * transient field. redeem sends only the id; both fulfill forms also send the SDK token, current
 * time and prize token id.
 */
package com.dradebex.androidsdk.model.prize

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.dradebex.androidsdk.SdkApplication
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.service.PrizeService
import com.dradebex.androidsdk.service.RESTService
import com.dradebex.androidsdk.util.GlideHelper

import io.reactivex.Flowable

import java.util.Date

class Prize() : Parcelable {

    @Json(name = "appStatus")
    var appStatus : String? = null
    @Json(name = "challengeId")
    var challengeId : String? = null
    @Json(name = "cost")
    var cost : Int? = null
    @Json(name = "description")
    var description : String? = null
    @Json(name = "fulfilledAt")
    var fulfilledAt : Date? = null
    @Json(name = "fulfilledProduct")
    var fulfilledProduct : PrizeProduct? = null
    /**
     * Kept out of JSON; filled only by the imageUrl setter.
     */
    @Transient
    var image: ByteArray? = null
    // Setting the URL downloads the image and keeps it as PNG bytes.
    @Json(name = "imageUrl")
    var imageUrl: String? = null
        set(value) {
            // The URL is stored before the fetch, so it is kept even when nothing is fetched.
            field = value
            // A null or empty URL skips the fetch and leaves any earlier image bytes in place.
            if (!value.isNullOrEmpty()) {
                image = GlideHelper.getPngByteArray(
                    GlideHelper.getBitmap(
                        SdkApplication.getApp(),
                        value
                    )
                )
            }
        }
    @Transient
    var logo: ByteArray? = null
    @Json(name = "logoUrl")
    var logoUrl : String? = null
        set(value) {
            field = value
            // Same rule as imageUrl: logo keeps its old bytes on null or empty.
            if (!value.isNullOrEmpty()) {
                logo = GlideHelper.getPngByteArray(
                    GlideHelper.getBitmap(
                        SdkApplication.getApp(),
                        value
                    )
                )
            }
        }
    @Json(name = "matchInstanceId")
    var matchInstanceId : String? = null
    @Json(name = "name")
    var name : String? = null
    /**
     * Starts empty, never null; grows only through the pictureUrls setter.
     */
    @Transient
    var pictures : ArrayList<ByteArray> = ArrayList()
    @Json(name = "pictureUrls")
    var pictureUrls : List<String>? = null
        set(value) {
            field = value
            // A null list adds nothing; otherwise one PNG entry is appended per URL in order, and
            // old entries stay, so assigning two URLs twice leaves four entries.
            value?.forEach {
                pictures.add(GlideHelper.getPngByteArray(
                    GlideHelper.getBitmap(
                        SdkApplication.getApp(),
                        it
                    )
                ))
            }
        }
    @Json(name = "prizeProvider")
    var prizeProvider : String? = null
    @Json(name = "prizeToken")
    var prizeToken : PrizeToken? = null
    @Json(name = "prizeType")
    var prizeType : PrizeType? = null
    @Json(name = "products")
    var products : List<PrizeProduct>? = null
    @Json(name = "redeemedAt")
    var redeemedAt : Date? = null
    @Json(name = "redemptionProcedure")
    var redemptionProcedure : String? = null
    @Json(name = "state")
    var state : String? = null
    @Json(name = "value")
    var value : Int? = null
    @Json(name = "wonAt")
    var wonAt : Date? = null
    /**
     * Never null; redeem and fulfill send it as the prize id.
     */
    @Json(name = "id")
    var id : String = ""

    constructor(source: Parcel) : this()

    override fun describeContents() = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Prize> = object : Parcelable.Creator<Prize> {
            override fun createFromParcel(source: Parcel) = Prize(source)
            override fun newArray(size: Int) = arrayOfNulls<Prize>(size)
        }
    }

    /**
     * The result is whatever PrizeService.redeem returns, possibly null.
     */
    fun redeem() : Flowable<VsResponse<Prize>>? {
        return PrizeService.redeem(this.id)
    }

    /**
     * A missing prizeToken sends prizeTokenId as null; productId stays null.
     */
    fun fulfill() : Flowable<VsResponse<Prize>>? {
        return PrizeService.fulfill(
            PrizeFulfillRequest(
                this.id, RESTService.sdkToken, Date(System.currentTimeMillis()), this.prizeToken?.id
            ))
    }

    /**
     * Same request as fulfill() plus the chosen productId, set through the five-argument
     * constructor.
     */
    fun fulfill(productId : String) : Flowable<VsResponse<Prize>>? {
        return PrizeService.fulfill(
            PrizeFulfillRequest(
                this.id, RESTService.sdkToken, Date(System.currentTimeMillis()), this.prizeToken?.id, productId
            ))
    }
}
