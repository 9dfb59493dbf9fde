/*
 * Abstract Moshi base that holds the count and page number fields shared by paged results. Every
 * field stays null until JSON supplies it.
 */
package com.dradebex.androidsdk.model.paginator

import com.squareup.moshi.Json

abstract class BasePaginator {

    @Json(name = "count")
    var count: Int? = null

    @Json(name = "currentPageNumber")
    var currentPageNumber: Int? = null

    @Json(name = "totalPageCount")
    var totalPageCount: Int? = null
}
