/*
 * Moshi model for one page of challenges together with its paging counters. Every field is
 * nullable and remains null when the JSON omits it.
 */
package com.dradebex.androidsdk.model.paginator

import com.squareup.moshi.Json
import com.dradebex.androidsdk.model.challenge.Challenge

/**
 * A class representing a Paginated list of challenges.
 */
class ChallengePaginator {

    @Json(name = "challenges")
    var challenges: List<Challenge>? = null

    @Json(name = "count")
    var count: Int? = null

    @Json(name = "currentPageNumber")
    var currentPageNumber: Int? = null

    /**
     * Among the shown paginators, only this one maps "pageSize".
     */
    @Json(name = "pageSize")
    var pageSize: Int? = null

    @Json(name = "totalPageCount")
    var totalPageCount: Int? = null
}
