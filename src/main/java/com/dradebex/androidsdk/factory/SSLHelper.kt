package com.dradebex.androidsdk.factory

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * TLS for the REST clients: a TLS 1.2 context with the platform's default keys and trust.
 */
object SSLHelper {
    @JvmStatic
    fun getSSLSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("TLSv1.2")
        // Null key managers, trust managers and random source select the platform defaults.
        context.init(null, null, null)
        return context.socketFactory
    }
}
