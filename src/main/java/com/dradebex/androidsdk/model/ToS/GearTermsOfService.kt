/*
 * Moshi-mapped terms-of-service record with the same JSON keys and property types as
 * TermsOfService.
 */
package com.dradebex.androidsdk.model.ToS

import com.squareup.moshi.Json
import java.util.Date

/**
 * Only the type name differs, so callers can switch to TermsOfService without any JSON changes.
 */
@Deprecated("TermsOfService is the new one")
class GearTermsOfService(
        @Json(name = "id") val id: String?,
        @Json(name = "body") val body: String?,
        @Json(name = "url") val url: String?,
        @Json(name = "effectiveAt") val effectiveAt: Date?,
        @Json(name = "tosUrls") val tosUrls: List<TosUrl>
)
