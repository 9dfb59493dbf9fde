package com.dradebex.androidsdk.model.ToS

import com.squareup.moshi.Json

/**
 * One labelled link of a terms of service, e.g. "Privacy Policy" and its page.
 */
class TosUrl(
    @Json(name = "label") val label: String,
    @Json(name = "url") val url: String
)
