/*
 * Holds optional paging values for a challenge query, built through a DSL. build runs the init
 * block against a fresh Builder, then the private constructor copies its page and pageSize into
 * read-only properties.
 */
package com.dradebex.androidsdk.model.request

class ChallengeRequest private constructor(builder: Builder){
    val page: Int? = builder.page
    val pageSize: Int? = builder.pageSize

    companion object {
        fun build(init: Builder.() -> Unit): ChallengeRequest = Builder(init).build()
    }

    class Builder private constructor() {
        var page: Int? = null
        var pageSize: Int? = null

        constructor(init: Builder.() -> Unit) : this() {
            init()
        }
        fun build(): ChallengeRequest = ChallengeRequest(this)
        fun page(init: Builder.() -> Int?) = apply { this.page = init()}
        fun pageSize(init: Builder.() -> Int?) = apply { this.pageSize = init()}
    }
}
