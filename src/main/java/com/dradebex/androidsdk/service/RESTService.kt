/*
 * Holds the shared REST clients, tokens and player id that the service objects read when they
 * build requests. initApi must run first: it asks the factories for Gear and SDK clients matching
 * the build type and stores them. Until then, reading gear or sdk throws
 * RestServiceInitializationException. Reading an empty token throws TokenEmptyOrNullException
 * instead of returning an empty string.
 */
package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.api.GearAPI
import com.dradebex.androidsdk.api.SDKAPI
import com.dradebex.androidsdk.constants.BuildType
import com.dradebex.androidsdk.constants.StringConstants
import com.dradebex.androidsdk.exceptions.RestServiceInitializationException
import com.dradebex.androidsdk.exceptions.TokenEmptyOrNullException
import com.dradebex.androidsdk.factory.GearServiceFactory
import com.dradebex.androidsdk.factory.SdkServiceFactory

class RESTService private constructor() {

    companion object {

        private var _gear: GearAPI? = null

        /**
         * The getter throws rather than returning null, so a read never yields null even though
         * the type is nullable.
         */
        var gear: GearAPI?
            get() {
                if (_gear != null) {
                    return _gear
                } else {
                    throw RestServiceInitializationException(StringConstants.REST_SERVICE_INITIALIZATION_EXCEPTION)
                }
            }
            internal set(value) {
                _gear = value

            }

        var gearTokenIsSet: Boolean = false

        /**
         * An empty string means unset. The setter keeps gearTokenIsSet in step, so callers can
         * check the flag instead of catching the exception, and assigning an empty string clears
         * the flag.
         */
        var gearToken: String = ""
            get() {
                if (field.isNotEmpty()) return field
                throw TokenEmptyOrNullException(StringConstants.TOKEN_EMPTY_OR_NULL_EXCEPTION)
            }
            internal set(value) {
                field = value
                gearTokenIsSet = value.isNotEmpty()
            }

        var sdkTokenIsSet: Boolean = false

        var sdkToken: String = ""
            get() {
                if (field.isNotEmpty()) return field
                throw TokenEmptyOrNullException(StringConstants.TOKEN_EMPTY_OR_NULL_EXCEPTION)
            }
            internal set(value) {
                field = value
                sdkTokenIsSet = value.isNotEmpty()
            }

        private var _sdk: SDKAPI? = null


        var sdk: SDKAPI?
            get() {
                if (_sdk != null) {
                    return _sdk
                } else {
                    throw RestServiceInitializationException(StringConstants.REST_SERVICE_INITIALIZATION_EXCEPTION)
                }
            }
            internal set(value) {
                _sdk = value
            }

        /**
         * Each assignment, even of the same value, calls alias and then identify with the new id.
         */
        internal var playerId: String = ""
            set(value) {
                field = value
                AnalyticsService.alias(value)
                AnalyticsService.identify(value)
            }

        /**
         * Calling this again replaces both clients.
         */
        fun initApi(buildType: BuildType) {

            gear = GearServiceFactory.getGearService(buildType)
            sdk = SdkServiceFactory.getSdkService(buildType)
        }
    }
}
