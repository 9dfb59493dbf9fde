/*
 * Request body serialized with Moshi, where each property maps to the key in its annotation; for
 * example, matchStructureId becomes match_structure_id. It can be made directly with named null
 * defaults, or via build. build runs the init block on a new Builder and passes its four fields
 * through the private constructor.
 */
package com.dradebex.androidsdk.model.request

import com.squareup.moshi.Json

/**
 * matchStructureId is the only var, so it can be reassigned after construction; the other three
 * values stay fixed.
 */
class VsRequestBody constructor(
    @Json(name = "match_structure_id")
    var matchStructureId: String? = null,
    @Json(name = "token")
    val token: String? = null,
    @Json(name = "prizeTypeId")
    val prizeTypeId: String? = null,
    @Json(name = "externalMatchId")
    val externalMatchId: String? = null
) {
    private constructor(builder: Builder) : this(builder.matchStructureId, builder.token, builder.prizeTypeId, builder.externalMatchId)

    companion object {
        fun build(init: Builder.() -> Unit): VsRequestBody = Builder(init).build()
    }

    class Builder private constructor() {
        var matchStructureId: String? = null
        var token: String? = null
        var prizeTypeId: String? = null
        var externalMatchId: String? = null

        constructor(init: Builder.() -> Unit) : this() {
            init()
        }

        fun build(): VsRequestBody = VsRequestBody(this)
        fun matchStructureId(init: Builder.() -> String?) = apply { this.matchStructureId = init()}
        fun token(init: Builder.() -> String?) = apply { this.token = init()}
        fun prizeTypeId(init: Builder.() -> String?) = apply { this.prizeTypeId = init()}
        fun externalMatchId(init: Builder.() -> String?) = apply { this.externalMatchId = init()}
    }
}
