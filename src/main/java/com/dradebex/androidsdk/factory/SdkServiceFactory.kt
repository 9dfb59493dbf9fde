/*
 * Creates a Retrofit-backed SDKAPI client. It uses Moshi for JSON, an OkHttp client with 20-second
 * read and connect timeouts, the SSLHelper socket factory and VsRestInterceptor, and takes its
 * base URL from getUrlBase. Each call builds a fresh OkHttp client and Retrofit instance rather
 * than reusing earlier ones.
 */
package com.dradebex.androidsdk.factory

import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Rfc3339DateJsonAdapter
import com.dradebex.androidsdk.api.SDKAPI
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

class SdkServiceFactory private constructor() {
    companion object {
        // Factory method...
        @JvmStatic
        fun getSdkService(buildType : BuildType) : SDKAPI {
            val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY)
            // Adapters are consulted in the order added, so KotlinJsonAdapterFactory gets the
            // first chance at each type, and nullSafe decodes a JSON null date as null.
            val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .add(VsResponseAdapter.FACTORY)
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                .build()

            val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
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

            // Returns a runtime proxy implementing SDKAPI, whose methods can return RxJava 2 types
            // through the call adapter.
            return retrofit.create(SDKAPI::class.java)
        }


        fun getUrlBase(buildType: BuildType) : String {
            // A backend set by this property (a local server) takes the place of every build type's host.
            System.getProperty(BuildType.BACKEND_URL_PROPERTY)?.let { return "$it/sdk/" }
            var urlBase: String
            // DEV and QA use the sdk-named hosts, SANDBOX and PROD use the 704-named hosts, and
            // any other build type falls back to the sandbox host.
            when(buildType)
            {
                BuildType.DEV -> urlBase = "https://sdkserver-sdk-develop.sdkhost.example"
                BuildType.SANDBOX -> urlBase = "https://sdkserver-704-sandbox.sdkhost.example"
                BuildType.PROD -> urlBase = "https://sdkserver-704-production.sdkhost.example"
                BuildType.QA -> urlBase = "https://sdkserver-sdk-qa.sdkhost.example"
                else -> {urlBase ="https://sdkserver-704-sandbox.sdkhost.example"}
            }
            return urlBase
        }
    }
}
