/*
 * Immutable Moshi-mapped terms of service: an id, body text, a url, an effective date and a list
 * of TosUrl entries.
 */
package com.dradebex.androidsdk.model.ToS

import com.squareup.moshi.Json
import io.reactivex.annotations.Nullable
import java.util.Date

/**
 * tosUrls is the one non-nullable property.
 */
class TermsOfService(
        @Json(name = "id") val id: String?,
        @Json(name = "body") val body: String?,
        @Json(name = "url") val url: String?,
        @Json(name = "effectiveAt") @Nullable val effectiveAt: Date?,
        @Json(name = "tosUrls") val tosUrls: List<TosUrl>
)
