package com.dradebex.androidsdk.service.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks every server for JSON, the only answer the clients' converters read.
 */
class VsRestInterceptor : Interceptor {
    /**
     * header() replaces any Accept the call already set rather than adding a second one.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
