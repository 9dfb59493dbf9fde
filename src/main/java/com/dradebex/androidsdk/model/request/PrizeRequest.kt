/*
 * Carries optional filters, paging and ordering for a prize query. Callers can pass all six values
 * to the public constructor, or use build. In the build path, the init block sets Builder
 * properties directly or through the chaining setters. The private constructor then copies each
 * Builder field into the matching property.
 */
package com.dradebex.androidsdk.model.request

import com.dradebex.androidsdk.constants.PrizeState

class PrizeRequest(
    val prizeInstanceId: String?,
    val state: PrizeState?,
    val page: Int?,
    val pageSize: Int?,
    val orderKey: String?,
    val orderDirection: String?
) {
    private constructor(builder: Builder) : this(
        builder.prizeInstanceId,
        builder.state,
        builder.page,
        builder.pageSize,
        builder.orderKey,
        builder.orderDirection
    )

    companion object {
        fun build(init: Builder.() -> Unit): PrizeRequest = Builder(init).build()
    }

    class Builder private constructor() {
        var prizeInstanceId: String? = null
        var state: PrizeState? = null

        var page: Int? = null
        var pageSize: Int? = null

        var orderKey: String? = null
        var orderDirection: String? = null

        constructor(init: Builder.() -> Unit) : this() {
            init()
        }
        fun build(): PrizeRequest = PrizeRequest(this)
        /**
         * Each setter evaluates its lambda with the Builder as receiver and stores the result, so
         * fields already set can be read inside it. apply returns the same Builder for chaining.
         */
        fun prizeInstanceId(init: Builder.() -> String?) = apply { this.prizeInstanceId = init()}
        fun state(init: Builder.() -> PrizeState?) = apply { this.state = init()}
        fun page(init: Builder.() -> Int?) = apply { this.page = init()}
        fun pageSize(init: Builder.() -> Int?) = apply { this.pageSize = init()}
        fun orderKey(init: Builder.() -> String?) = apply { this.orderKey = init()}
        fun orderDirection(init: Builder.() -> String?) = apply { this.orderDirection = init()}
    }
}
