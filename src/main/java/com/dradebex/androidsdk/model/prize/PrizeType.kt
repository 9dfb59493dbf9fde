/*
 * Moshi-mapped prize type record; each nullable string binds to the named JSON key, and absent
 * keys stay null.
 */
package com.dradebex.androidsdk.model.prize

import com.squareup.moshi.Json

class PrizeType {
    @Json(name = "id")
    var id: String? = null

    @Json(name = "kind")
    var kind: String? = null

    @Json(name = "name")
    var name: String? = null

    @Json(name = "value")
    var value: String? = null
}
