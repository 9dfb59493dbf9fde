package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.paginator.PrizePaginator
import com.dradebex.androidsdk.model.prize.Prize
import com.dradebex.androidsdk.model.prize.PrizeFulfillRequest
import com.dradebex.androidsdk.model.request.TokenBody

import io.reactivex.Flowable

/**
 * Prize calls read RESTService.sdkToken, so an sdk token must be set as well as the client.
 */
object PrizeService {

    /**
     * Gets a paginated list of Prizes.
     * @param page (Int) - The page of Prizes that you want to get
     * @param pageSize (Int) - The amount of Prizes you want in each page
     * @return Flowable<VsResponse<PrizePaginator>>
     */
    @JvmStatic
    fun fetchAll( page: Int, pageSize: Int): Flowable<VsResponse<PrizePaginator>> {

        // Reading sdkToken throws TokenEmptyOrNullException while the token is empty, before any
        // request is built.
        return RESTService.sdk!!.getAllPrizes(sdkToken = RESTService.sdkToken, page = page, per_page = pageSize)
    }


    /**
     * Redeem a prize
     * @param prizeId (String) - The prize ID that you want to redeem
     * @return Flowable<VsResponse<Prize>>
     */
    @JvmStatic
    fun redeem(prizeId: String?): Flowable<VsResponse<Prize>> {

        // A null prizeId is passed through to the API unchecked.
        return RESTService.sdk!!.redeemPrize(prizeId = prizeId, tokenBody = TokenBody(RESTService.sdkToken))
    }


    /**
     * Fulfill a Prize that has been earned
     * @param prizeFulfillRequest (PrizeFulfillRequest) - The PrizeFulfillRequest needed to fulfill a Prize
     * @return Flowable<VsResponse<Prize>>
     */
    @JvmStatic
    fun fulfill(prizeFulfillRequest: PrizeFulfillRequest): Flowable<VsResponse<Prize>> {

        // The prize id travels twice, in the path and inside the request body, both taken from the
        // same object.
        return RESTService.sdk!!.fulfillPrize(prizeId = prizeFulfillRequest.prizeId, prizeFulfillRequest = prizeFulfillRequest)
    }
}
