package com.dradebex.androidsdk.constants

/**
 * Property and trait keys sent with analytics events, and the write key of each environment.
 */
object AnalyticsConstants {
    const val SDK_VERSION = "sdk_version"
    const val GAME_ID = "game_id"
    const val EXTERNAL_PLAYER_ID = "external_player_id"
    const val ACCOUNT_ID = "account_id"
    const val EMAIL = "email"
    const val ERROR = "error"
    const val GEO_START_TIME_MS = "geo_start_time_ms"
    const val GEO_END_TIME_MS = "geo_end_time_ms"
    /**
     * Unlike the timing keys, the position keys carry no geo_ prefix.
     */
    const val GEO_LATITUDE = "latitude"
    const val GEO_LONGITUDE = "longitude"

    /**
     * Each environment reports to its own analytics source, so events of test builds never mix
     * with production ones.
     */
    @JvmStatic
    fun getWriteKey(buildType: BuildType): String = "sdk-" + buildType.name.toLowerCase()
}
