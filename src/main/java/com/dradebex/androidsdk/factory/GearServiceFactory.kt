/*
 * Builds a Retrofit implementation of GearAPI. getGearService sets up Moshi for JSON, an OkHttp
 * client with fixed timeouts, the SSLHelper socket factory and VsRestInterceptor, then takes its
 * host from getUrlBase. Nothing is cached, so every call creates a new client and a new service.
 */
package com.dradebex.androidsdk.factory

import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Rfc3339DateJsonAdapter
import com.dradebex.androidsdk.api.GearAPI
import com.dradebex.androidsdk.constants.BuildType
import com.dradebex.androidsdk.service.interceptors.VsRestInterceptor
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class GearServiceFactory private constructor() {
    companion object {
        @JvmStatic
        fun getGearService(buildType: BuildType): GearAPI {
            val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY)
            // Moshi tries adapters in the order they were added, so the Kotlin reflection factory
            // is consulted before VsResponseAdapter.FACTORY, and nullSafe turns a JSON null date
            // into null instead of an error.
            val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .add(VsResponseAdapter.FACTORY)
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                .build()

            val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
            // Reads and connects each give up after 20 seconds, and the call then fails with a
            // timeout.
            httpClient.readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(SSLHelper.getSSLSocketFactory())
                .addInterceptor(VsRestInterceptor())

            val urlBase: String = getUrlBase(buildType)
            val retrofit: Retrofit = Retrofit.Builder().baseUrl(urlBase)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()

            // Returns a runtime proxy whose methods send HTTP calls through this client, and
            // RxJava2CallAdapterFactory lets them return RxJava 2 types.
            return retrofit.create(GearAPI::class.java)
        }

        fun getUrlBase(buildType: BuildType) : String {
            // A backend set by this property (a local server) takes the place of every build type's host.
            System.getProperty(BuildType.BACKEND_URL_PROPERTY)?.let { return "$it/gear/" }
            var urlBase: String
            // Any build type other than the four named falls back to the sandbox host.
            when(buildType)
            {
                BuildType.DEV -> urlBase = "https://gearserver-develop.sdkhost.example"
                BuildType.SANDBOX -> urlBase = "https://gearserver-sandbox.sdkhost.example"
                BuildType.PROD -> urlBase = "https://gearserver-production.sdkhost.example"
                BuildType.QA -> urlBase = "https://gearserver-qa.sdkhost.example"
                else -> {urlBase = "https://gearserver-sandbox.sdkhost.example"}
            }
            return urlBase
        }
    }
}
