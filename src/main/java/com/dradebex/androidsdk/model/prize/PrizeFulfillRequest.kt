/*
 * Carries a fulfilment call's body: prize id, SDK token, time, optional prize token and product
 * ids.
 */
package com.dradebex.androidsdk.model.prize

import com.squareup.moshi.Json

import java.util.Date

class PrizeFulfillRequest(
    var prizeId: String,
    @property:Json(name = "token") var token: String,
    @property:Json(name = "fulfilledAt") var fulfilledAt: Date,
    @property:Json(name = "prizeTokenId") var prizeTokenId: String?
) {
    @Json(name = "productId") var productId : String? = null

    /**
     * Extra constructor lets callers name a product; the four-argument form leaves productId null.
     */
    constructor(prizeId : String, token : String, fulfilledAt : Date, prizeTokenId: String?, productId : String?)
            : this(prizeId, token, fulfilledAt, prizeTokenId) {
        this.productId = productId
    }
}
