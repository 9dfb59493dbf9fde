/*
 * Moshi model for one page of prizes and its paging counters. Each field is nullable and stays
 * null when the JSON leaves it out.
 */
package com.dradebex.androidsdk.model.paginator

import com.squareup.moshi.Json
import com.dradebex.androidsdk.model.prize.Prize

/**
 * Paginator for prizes
 *
 * @constructor Create empty Prize paginator
 */
class PrizePaginator {

    @Json(name = "count")
    var count: Int? = null

    @Json(name = "currentPageNumber")
    var currentPageNumber: Int? = null

    /**
     * The JSON key is "prizeInstances", not "prizes".
     */
    @Json(name = "prizeInstances")
    var prizes: List<Prize>? = null

    @Json(name = "totalPageCount")
    var totalPageCount: Int? = null
}
