/*
 * Holds a promotion's id, name, image URL and products from JSON; unlike PrizeProduct, the URL
 * triggers no download.
 */
package com.dradebex.androidsdk.model.prize

import com.squareup.moshi.Json

class PrizePromotion {
    @Json(name = "id")
    var id : String? = null
    @Json(name = "imageUrl")
    var imageUrl : String? = null
    @Json(name = "name")
    var name : String? = null
    @Json(name = "products")
    var products : List<PrizeProduct>? = null
}
