/*
 * Wraps the Segment analytics client as one shared instance for the SDK. configureProvider builds
 * that client and installs it as the Segment singleton, and every other method then reaches it
 * through Analytics.with(SdkApplication.app). identify attaches the account and external player
 * ids kept in this object's fields. The track methods add the SDK version and the game id to each
 * event before sending it.
 */
package com.dradebex.androidsdk.service

import com.segment.analytics.Analytics
import com.segment.analytics.ConnectionFactory
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.dradebex.androidsdk.SdkApplication
import com.dradebex.androidsdk.constants.AnalyticsConstants
import com.dradebex.androidsdk.constants.BuildType
import com.dradebex.androidsdk.service.versus.Versus
import java.net.URL

object AnalyticsService {

    /**
     * Stays null until set from elsewhere in the SDK; identify reads this field and
     * externalPlayerId at call time.
     */
    internal var accountId: String? = null
    internal var externalPlayerId: String? = null

    @JvmStatic
    fun alias(versusPlayerId: String) {
        // Links the current anonymous analytics identity to the given player id.
        Analytics.with(SdkApplication.app).alias(versusPlayerId)
    }

    @JvmStatic
    fun configureProvider() {
        // The write key depends on Versus.buildType, so the build type must be set before this
        // runs.
        val analytics = Analytics.Builder(SdkApplication.app, AnalyticsConstants.getWriteKey(Versus.buildType))
            .trackApplicationLifecycleEvents()
            .apply {
                // With a local backend set, analytics calls go to it instead of the analytics servers;
                // the client outlives one backend, so each connection goes to the one set then.
                System.getProperty(BuildType.BACKEND_URL_PROPERTY)?.let { base ->
                    connectionFactory(object : ConnectionFactory() {
                        // Only the path of the analytics URL is kept, so its host and query string
                        // are dropped; a request path of /v1/import becomes the backend base
                        // followed by /segment/v1/import.
                        override fun openConnection(url: String) =
                            super.openConnection((System.getProperty(BuildType.BACKEND_URL_PROPERTY) ?: base) + "/segment" + URL(url).path)
                    })
                }
            }
            .build()
        // Must run before the other methods here, so that each Analytics.with call returns this
        // configured client.
        Analytics.setSingletonInstance(analytics);
    }

    @JvmStatic
    fun flushEventQueue(){
        // Sends the queued events now instead of waiting for the next batch.
        Analytics.with(SdkApplication.app).flush();
    }

    @JvmStatic
    fun identify(versusPlayerId: String?) {
        // The traits hold whatever the two fields contain at this moment, including null when they
        // were never set.
        val traits = Traits()
        traits.put(AnalyticsConstants.EXTERNAL_PLAYER_ID, externalPlayerId)
        traits.put(AnalyticsConstants.ACCOUNT_ID, accountId)
        // The options argument is null, so the call uses the client's default options.
        Analytics.with(SdkApplication.app).identify(
            versusPlayerId,
            traits,
            null
        )
    }

    @JvmStatic
    @JvmOverloads
    fun trackCustomEvent(eventName: String, properties: Map<String, Any>? = null) {
        val props = Properties();
        // The SDK version and game id go in first, so a caller property with the same key
        // overwrites them.
        props.put(AnalyticsConstants.SDK_VERSION, Versus.SDKVersion())
        props.put(AnalyticsConstants.GAME_ID, Versus.gameId)

        if (properties != null) {
            for (entry in properties.entries) {
                // Entries are copied one by one; a null map adds nothing.
                props.put(entry.key, entry.value)
            }
        }
        Analytics.with(SdkApplication.app).track(eventName, props)
    }

    @JvmStatic
    @JvmOverloads
    internal fun trackSDKEvent(event: Event, properties: Map<String, Any?>? = null) {
        val props = Properties();
        props.put(AnalyticsConstants.SDK_VERSION, Versus.SDKVersion())
        props.put(AnalyticsConstants.GAME_ID, Versus.gameId)

        if (properties != null) {
            for (entry in properties.entries) {
                props.put(entry.key, entry.value)
            }
        }
        Analytics.with(SdkApplication.app).track(event.value, props)
    }

    /**
     * Each constant's value is the event name sent to analytics; renaming a value changes how the
     * event shows up in analytics.
     */
    internal enum class Event(val value: String) {
        LOGIN_SCREEN_OPEN("Login Screen Open"),
        LOGIN_FAILED("Login Failed"),
        LOGIN_SUCCESSFUL("Login Successful"),

        LOGIN_SCREEN_CLICK_FORGOT_PASSWORD("Login Screen Click Forgot Password"),

        LOGIN_SCREEN_CLICK_REGISTER("Login Screen Click Register"),
        REGISTRATION_SCREEN_OPEN("Registration Screen Open"),
        REGISTRATION_VIEW_TERMS("Registration View Terms"),
        WINFINITE_ACCOUNT_REGISTER("Winfinite Account Register"),

        EXIT_BUTTON_CLICKED("Exit Button Clicked"),

        SDK_ERROR("SDK Error"),
        ERROR_MODAL_SHOWN("Error Modal Shown"),
        VERIFY_EMAIL_DEEPLINK("Verify Email Deeplink"),
        RESET_PASSWORD_SCREEN_OPENED("Reset Password Screen Opened"),
        RESET_PASSWORD_CANCEL("Reset Password Cancel"),

        EMAIL_VERIFICATION_CONFIRMATION_SCREEN_OPEN("Email Verification Confirmation Screen Open"),
        EMAIL_VERIFICATION_REQUEST_RESEND("Email Verification Request Resend"),
        EMAIL_VERIFICATION_CLICK_DONE("Email Verification Click Done"),

        LOCATION_PERMISSIONS_SCREEN_OPEN("Location Permissions Screen Open"),
        LOCATION_MAYBE_LATER("Location Click Maybe Later"),
        LOCATION_ALLOW("Location Click Allow"),

        EMAIL_SENT_SCREEN_OPEN("Email Sent Screen Open"),
        EMAIL_SENT_CLICK_RESEND("Email Sent Click Resend"),
        EMAIL_SENT_CLICK_LOGIN("Email Sent Click Login"),


        LOCATION_REQUIRED_SCREEN_OPEN("Location Required Screen Open"),
        LOCATION_REQUIRED_CLICK_SETTINGS("Location Required Click Settings"),
        LOCATION_REQUIRED_CLICK_CANCEL("Location Required Click Cancel"),
        LOCATION_PERMISSIONS_UPDATED("Location Permissions Updated"),

        GEOLOCATION_NETWORK("Geolocation Network"),
        GEOLOCATION_GPS("Geolocation GPS"),
        GEOLOCATION_NONE("Geolocation None"),

        LOCATION_REQUEST_TIMER_STARTED("Location Request Timer Started"),
        LOCATION_REQUEST_TIMER_ENDED("Location Request Timer Ended"),
        LOCATION_COORDINATES("Location Coordinates"),
        LOCATION_RECEIVED_INSTANTLY("Location Received Instantly"),

        SESSION_STARTING("Starting Session"),
        SESSION_START_SUCCESS("Started Session Successfully"),
        SESSION_START_FAILURE("Failed to Start Session"),

        PLAYER_LINKED_TO_ACCOUNT("Linking Player to Account"),
        PLAYER_LINKED_TO_ACCOUNT_SUCCESS("Linking Player To Account Success"),
        PLAYER_LINKED_TO_ACCOUNT_FAILURE("Linking Player To Account Failed"),

        CREATE_NEW_PLAYER("Create New Player"),
        CREATE_NEW_PLAYER_SUCCESS("Created Player Successfully"),
        CREATE_NEW_PLAYER_FAILURE("Create Player Failure"),

        VERIFY_PLAYER("Verifying Player"),
        VERIFY_PLAYER_SUCCESS("Verify Player Success"),
        VERIFY_PLAYER_FAILURE("Verify Player Failed"),
    }
}
