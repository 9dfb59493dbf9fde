/*
 * Moshi model for one page of MatchInstance entries and their paging counters.
 */
package com.dradebex.androidsdk.model.paginator

import com.squareup.moshi.Json
import com.dradebex.androidsdk.model.challenge.MatchInstance

class MatchPaginator {

    @Json(name = "matches")
    var matches: List<MatchInstance>? = null

    /**
     * Counters here start at -1 rather than null, so a field the JSON omits reads as -1.
     */
    @Json(name = "count")
    var count: Int = -1

    @Json(name = "currentPageNumber")
    var currentPageNumber: Int = -1

    @Json(name = "totalPageCount")
    var totalPageCount: Int = -1
}
