/*
 * Describes a product, as listed in a prize or promotion; assigning imageUrl fetches the picture
 * through GlideHelper and keeps it as PNG bytes.
 */
package com.dradebex.androidsdk.model.prize

import com.squareup.moshi.Json
import com.dradebex.androidsdk.SdkApplication
import com.dradebex.androidsdk.util.GlideHelper

class PrizeProduct {
    @Json(name = "description")
    var description: String? = null

    @Json(name = "id")
    var id : String? = null

    /**
     * Transient, so kept out of JSON; set only by the imageUrl setter.
     */
    @Transient
    var image: ByteArray? = null
    // Setting the URL downloads the image and keeps it as PNG bytes.
    @Json(name = "imageUrl")
    var imageUrl: String? = null
        set(value) {
            field = value
            // Null or empty URLs skip the fetch and keep any earlier bytes.
            if (!value.isNullOrEmpty()) {
                image = GlideHelper.getPngByteArray(
                    GlideHelper.getBitmap(
                        SdkApplication.getApp(),
                        value
                    )
                )
            }
        }

    @Json(name = "name")
    var name : String? = null

    @Json(name = "sku")
    var sku : String? = null
}
