package com.dradebex.androidsdk.service.versus

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dradebex.androidsdk.SdkApplication
import com.dradebex.androidsdk.constants.AnalyticsConstants
import com.dradebex.androidsdk.constants.BuildType
import com.dradebex.androidsdk.constants.ChallengeState
import com.dradebex.androidsdk.constants.SharedPrefsConstants
import com.dradebex.androidsdk.constants.StringConstants
import com.dradebex.androidsdk.constants.VsActivityResult
import com.dradebex.androidsdk.exceptions.TokenEmptyOrNullException
import com.dradebex.androidsdk.exceptions.VersusException
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.GearSession
import com.dradebex.androidsdk.model.account.AccountEmailResend
import com.dradebex.androidsdk.model.account.AccountVerification
import com.dradebex.androidsdk.model.challenge.ChallengeFilter
import com.dradebex.androidsdk.model.paginator.ChallengePaginator
import com.dradebex.androidsdk.model.paginator.PrizePaginator
import com.dradebex.androidsdk.model.player.PlayerCreateBody
import com.dradebex.androidsdk.model.player.PlayerCreationResponse
import com.dradebex.androidsdk.model.sessions.Location
import com.dradebex.androidsdk.service.AccountService
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.ChallengeService
import com.dradebex.androidsdk.service.PlayerService
import com.dradebex.androidsdk.service.PrizeService
import com.dradebex.androidsdk.service.RESTService
import com.dradebex.androidsdk.service.SessionService
import com.dradebex.androidsdk.service.TermsOfServiceService
import com.dradebex.androidsdk.service.TokenService
import com.dradebex.androidsdk.service.subscribers.LatestCoreTosSubscriber
import com.dradebex.androidsdk.service.subscribers.LoginFromTokenSubscriber
import com.dradebex.androidsdk.util.SQLiteHelper
import com.dradebex.androidsdk.util.gps.GpsHelper
import com.dradebex.androidsdk.views.VsLoginRegistrationActivity
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object Versus {

    @JvmStatic
    fun SDKVersion(): String {
        return "1.0.10 build 1"
    }

    /**
     * Set configuration information for interacting with the versus backend.
     *
     * @param appContext The application context to be used.
     * @param buildType The backend environment to use. See [BuildType] for more infortmaion
     * @param gameId The id of the game to be specified for all gear interaction.
     * @param externalPlayerId A unique player identifier from the implementing developer.
     */
    @JvmStatic
    fun initialize(appContext: Context, buildType: BuildType, gameId: String, externalPlayerId: String) {
        // The lateinit fields must be assigned before any member that reads them; accessing gameId
        // or externalPlayerId before initialize throws UninitializedPropertyAccessException.
        this.buildType = buildType
        this.gameId = gameId
        isInitialized = true
        this.externalPlayerId = externalPlayerId
        // The app context must be set before GpsHelper and SQLite are used below.
        SdkApplication.app = appContext
        // The API is configured for every build type, including UNIT_TEST, while the analytics,
        // SQLite, GPS and terms-of-service steps below are skipped for UNIT_TEST.
        RESTService.initApi(buildType)
        if(buildType != BuildType.UNIT_TEST){
            // Analytics is configured only on the first initialize; later calls with a different
            // externalPlayerId keep the first id in AnalyticsService.
            if (AnalyticsService.externalPlayerId == null){
                AnalyticsService.configureProvider()
                AnalyticsService.externalPlayerId = externalPlayerId
            }
            GpsHelper.requestSingleUpdate(SdkApplication.app)
            // gameId is already set above, which fetchCoreTos needs for the GAME terms request.
            TermsOfService.fetch(TermsOfService.Tos.GAME)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LatestCoreTosSubscriber())
        }
    }



    /**
     * Set true once initialization is complete for later checks.
     */
    @JvmField
    var isInitialized: Boolean = false

    /**
     * The build environment Gear should interact with.
     */
    lateinit var buildType: BuildType

    /**
     * The unique player id from the implementing developer. The implementing developer must decide what the player
     * identifier is.
     */
    lateinit var externalPlayerId: String

    /**
     * The id of the game to be interacted with.
     */
    lateinit var gameId: String

    /**
     * Account access, token derivation, and all related functions.
     */
    object Account {


        /**
         * Clears the saved token value if it exists. Note that it doesn't delete the table itself.
         */
        @JvmStatic
        fun clearCachedToken() {
            SQLiteHelper.Account.deleteToken()
        }



        /**
         * Create a Versus Center account.
         *
         * @param birthDate Date of birth of the user.
         * @param email Email address of the user.
         * @param password The password for the new account
         * @param tosId The id of the accepted terms of service, if any.
         * @return The created account is included in the [VsResponse] response, but most importantly this does
         * not return a JWT.
         *
         * @see AccountService.create
         */
        @JvmStatic
        fun create(birthDate: Date, email: String, password: String, tosId: String?): Flowable<VsResponse<com.dradebex.androidsdk.model.account.Account>> {
            return AccountService.create(birthDate, email, password, tosId)
        }



        /**
         * @return If there is a saved token in SQLite
         */
        @JvmStatic
        fun hasTokenSaved(): Boolean {
            return SQLiteHelper.Account.getOldToken() != null
        }



        /**
         * @return If there an account set for the current [Versus] api call instance. This is determined by looking
         * at the [RESTService.gearToken] value, which is updated after a valid login.
         */
        @JvmStatic
        fun loggedIn(): Boolean {
            // A TokenEmptyOrNullException from the gearToken getter is the signal for "not logged
            // in", so it is caught and mapped to false rather than propagated.
            return try {
                RESTService.gearToken != null
            } catch (tee: TokenEmptyOrNullException) {
                false
            }
        }


        /**
         * This function will check if a token is cached in the SQLite helper table. If it is, it will send
         * a request to get a new gear token; otherwise an error is emitted.
         *
         * To log in by specifying credentials, use [login]
         *
         * @see TokenService.getGearToken
         */
        @JvmStatic
        fun login(): Flowable<VsResponse<GearSession>> {
            val token = SQLiteHelper.Account.getOldToken()
            return when (token != null) {
                true -> TokenService.getGearToken(token, externalPlayerId)
                false -> Flowable.error(VersusException(StringConstants.LOG_IN_BY_PROVIDING_CREDENTIALS))
            }
        }



        /**
         * Log into an existing account using credentials
         * @see login
         */
        @JvmStatic
        fun login(email: String, password: String): Flowable<VsResponse<GearSession>> {
            return TokenService.getGearToken(email, password, externalPlayerId)
        }





        /**
         * Log out of the current session, ending it if one is set, and clear all necessary tokens.
         *
         * @see SessionService.end
         */
        @JvmStatic
        fun logout() {

            // The session end is requested before the tokens are blanked; blanking first would
            // leave SessionService.end without the token to end.
            if (RESTService.sdkTokenIsSet) {
                // Sent on an io thread. The ended Session read from the answer sets sdkToken again,
                // so it is blanked once more when the answer arrives; a failed end is dropped.
                SessionService.end(RESTService.sdkToken).subscribeOn(Schedulers.io())
                        .subscribe({ RESTService.sdkToken = "" }, { })
            }
            SQLiteHelper.Account.deleteToken()
            // Tokens are reset to empty strings rather than null; loggedIn and isActive treat a
            // TokenEmptyOrNullException as "false", which is how an empty token can read as logged
            // out.
            RESTService.sdkToken = ""
            RESTService.gearToken = ""
            current = null
        }



        /**
         * Send a rsend verification link to the provided email address.
         *
         * @see AccountService.resendVerificationEmail
         */
        @JvmStatic
        fun resendVerification(email: String): Flowable<VsResponse<AccountEmailResend>> {
            return AccountService.resendVerificationEmail(email)
        }



        /**
         * Initiate a password reset request for the provided account
         *
         * @see AccountService.forgotPassword
         */
        @JvmStatic
        fun resetPassword(email: String): Flowable<VsResponse<AccountEmailResend>> {
            return AccountService.forgotPassword(email)
        }



        /**
         * When clicking on a link to verify an account, this function will actually call that API to ensure the provided
         * information is validated.
         * @see AccountService.verify
         */
        @JvmStatic
        fun verify(email: String, linkToken: String): Flowable<VsResponse<AccountVerification>> {
            return AccountService.verify(email, linkToken)
        }


        /**
         * The current account for the current API session. This is null if the player isn't logged in, else it holds
         * a valid account instance.
         */
        @JvmField
        var current: com.dradebex.androidsdk.model.account.Account? = null
    }



    object Session {
        /**
         * @return If a session is active. This is determined by checking to see if [RESTService.sdkToken] is null
         */
        @JvmStatic
        fun isActive(): Boolean {

            // Same pattern as Account.loggedIn: an empty or missing sdkToken surfaces as
            // TokenEmptyOrNullException and is reported as an inactive session.
            return try {
                RESTService.sdkToken != null
            } catch (tee: TokenEmptyOrNullException) {
                false
            }
        }



        /**
         * Start a session. When both coordinates are given, the location is resolved first and sent with the
         * session start.
         *
         * @param latitude User's lat
         * @param longitude User's long
         * @see SessionService.start
         * @see AnalyticsService.trackSDKEvent
         */
        @JvmStatic
        @JvmOverloads
        fun start(latitude: Float? = 0f, longitude: Float? = 0f): Flowable<VsResponse<com.dradebex.androidsdk.model.sessions.Session>> {
            // `and` is the infix Boolean function, not `&&`, so both operands are always
            // evaluated; with the defaults of 0f this branch is taken and location lookup runs
            // through updateLocationIfNecessary.
            return if ((latitude != null) and (longitude != null)) {

                updateLocationIfNecessary(latitude!!, longitude!!)
                        .flatMap {
                            SessionService.start(gameId, externalPlayerId, it)
                        }

            } else {
                SessionService.start(gameId, externalPlayerId)
            }
        }





        /**
         * End the session for the current SDK token.
         *
         * @see SessionService.end
         * @see isActive
         */
        @JvmStatic
        fun end(): Flowable<VsResponse<com.dradebex.androidsdk.model.sessions.Session>> {
            // The ended Session read from the answer sets sdkToken again, so it is blanked here.
            return SessionService.end(RESTService.sdkToken).doOnNext { RESTService.sdkToken = "" }
        }


        /**
         * Perform the logic necessary to obtain location. Depending on how, this call will have
         * different results and steps:
         *
         * 1.  If both a lat and long are non-zero, they are used as given.
         *
         * 2.  If at least 1 of the cordinates is 0f, indicating a lack of location, use [GpsHelper] to get a single
         * geolocation update for a timeout of 60 seconds, falling back to 0f, 0f on error.
         *
         * @param lat The initial latitude coordinates provided to [Session.start]
         * @param lng The initial longitude coordinates provided to [Session.start]
         *
         * @return An observable of type [Location]
         */
        private fun updateLocationIfNecessary(lat: Float, lng: Float): Flowable<Location> {
            // A single zero coordinate counts as "no location", so a real position on the equator
            // or the prime meridian still triggers a GPS lookup.
            return if (lat == 0f || lng == 0f) {

                val profile: MutableMap<String, Any> = mutableMapOf()
                // The start time in milliseconds is sent with the timer-started event, so elapsed
                // lookup time can be measured against it.
                profile[AnalyticsConstants.GEO_START_TIME_MS] = System.currentTimeMillis()

                AnalyticsService.trackSDKEvent(AnalyticsService.Event.LOCATION_REQUEST_TIMER_STARTED, profile)
                // The GPS request waits at most 60 seconds; a timeout or any other error becomes
                // Location(0f, 0f), so the session start still proceeds without a location instead
                // of failing.
                GpsHelper.getSingleUpdate(SdkApplication.app)
                        .compose { single ->
                            single.timeout(60, TimeUnit.SECONDS)
                        }
                        .map {
                            Location(it.latitude.toFloat(), it.longitude.toFloat())
                        }
                        .onErrorReturn {

                            Location(0f, 0f)
                        }
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .toFlowable()

            } else {
                Flowable.just(Location(lat, lng))
            }
        }
    }





    /**
     * A utility object to interact with challenges
     */
    object Challenge {

        /**
         * Fetch all the challenges that are currently running
         * @see ChallengeService.getCurrentChallenges
         */
        @JvmStatic
        fun current(page: Int, pageSize: Int): Flowable<VsResponse<ChallengePaginator>> {
            return ChallengeService.getCurrentChallenges(ChallengeState.RUNNING,
                    page,
                    pageSize)
        }




        /**
         * Fetch all the challenges that match the filter arguments
         * @see ChallengeService.getChallenges
         */
        @JvmStatic
        @JvmOverloads
        fun get(page: Int, pageSize: Int, eligible: Boolean = true, rank: Int? = null): Flowable<VsResponse<ChallengePaginator>> {
            return ChallengeService.getChallenges(page,
                    pageSize,
                    eligible,
                    rank)
        }



        @JvmStatic
        fun getFilters(): Flowable<VsResponse<ChallengeFilter>> {
            return ChallengeService.getChallengeFilters()
        }



        /**
         * Fetch all the challenges that have *ended* and are not currently running.
         * @see ChallengeService.getPreviousChallenges
         */
        @JvmStatic
        fun previous(page: Int, pageSize: Int): Flowable<VsResponse<ChallengePaginator>> {
            // The start date is fixed at 1 January 2000. Only the date fields are set, so the time
            // of day stays at the current time.
            val cal: Calendar = Calendar.getInstance()
            cal.set(2000, Calendar.JANUARY, 1)
            val tomorrow = Calendar.getInstance()
            // The end date is one day ahead, so challenges that ended earlier today still fall
            // inside the range.
            tomorrow.add(Calendar.DAY_OF_MONTH, 1)
            val startDate = cal.time
            val endDate = tomorrow.time
            return ChallengeService.getPreviousChallenges(startDate, endDate, page, pageSize)
        }
    }



    object Prize {
        /**
         * Fetch all the prizes based on the current request configuration
         * @see PrizeService.fetchAll
         */
        @JvmStatic
        fun get(page: Int, pageSize: Int): Flowable<VsResponse<PrizePaginator>> {
            return PrizeService.fetchAll(page, pageSize)
        }
    }





    object Player {
        @JvmStatic
        fun createPlayer(playerCreateBody: PlayerCreateBody): Flowable<VsResponse<PlayerCreationResponse>> {
            return PlayerService.createPlayer(playerCreateBody)
        }
    }


    object TermsOfService {

        /**
         * Get the version terms of service type
         */
        @JvmStatic
        fun fetch(tosType: Tos): Flowable<VsResponse<com.dradebex.androidsdk.model.ToS.TermsOfService>> {
            return when (tosType) {
                // The when is exhaustive over Tos, so adding an enum value fails compilation until
                // it is handled here and in acceptTos.
                TermsOfService.Tos.GEAR -> fetchGearTos()
                TermsOfService.Tos.GAME -> fetchCoreTos()
            }
        }

        @JvmStatic
        fun acceptTos(tosType: Tos): Flowable<VsResponse<com.dradebex.androidsdk.model.ToS.TermsOfService>> {
            return when (tosType) {
                TermsOfService.Tos.GEAR -> acceptGearTos()
                TermsOfService.Tos.GAME -> acceptCoreTos()
            }
        }

        @JvmStatic
        private fun fetchGearTos(): Flowable<VsResponse<com.dradebex.androidsdk.model.ToS.TermsOfService>> {
            return TermsOfServiceService.fetchGearTos()
        }

        @JvmStatic
        private fun fetchCoreTos(): Flowable<VsResponse<com.dradebex.androidsdk.model.ToS.TermsOfService>> {
            return TermsOfServiceService.fetchCoreTos(gameId)
        }

        @JvmStatic
        private fun acceptGearTos(): Flowable<VsResponse<com.dradebex.androidsdk.model.ToS.TermsOfService>> {
            return TermsOfServiceService.acceptGearTos()
        }

        @JvmStatic
        private fun acceptGearTos(gearTosId: String): Flowable<VsResponse<com.dradebex.androidsdk.model.ToS.TermsOfService>> {
            return TermsOfServiceService.acceptGearTos(gearTosId)
        }

        @JvmStatic
        private fun acceptCoreTos(): Flowable<VsResponse<com.dradebex.androidsdk.model.ToS.TermsOfService>> {
            // The accepted id is kept in SQLite, where latestCorTosAccepted is read from.
            return TermsOfServiceService.acceptCoreTos()
                    .doOnNext { accepted -> accepted.data.id?.let { SQLiteHelper.TermsOfService.addLatestTosAccepted(it); latestCorTosAccepted = it } }
        }

        enum class Tos {
            GEAR, GAME
        }

        /**
         * The latest version terms of service
         */
        @JvmField
        var recentTos: String? = null

        /**
         * The last accepted TOS version, as stored in SQLite.
         */
        @JvmField
        var latestCorTosAccepted: String? = null

        /**
         * Runs on first access to TermsOfService, so the last accepted version is read from SQLite
         * at that point, not when initialize is called.
         */
        init {
            latestCorTosAccepted = SQLiteHelper.TermsOfService.getLastAcceptedTos()
        }

    }

    @JvmStatic
    fun hasOnboardingLocationBeenShown(context: Context): Boolean{
        val sharedPrefs = context.getSharedPreferences(SharedPrefsConstants.PREFS_FILENAME, Context.MODE_PRIVATE)
        return sharedPrefs.getBoolean(SharedPrefsConstants.KEY_ONBOARDING_SHOWN, false)
    }

    @JvmStatic
    fun setOnboardingLocationHasBeenShown(context: Context,  hasBeenShown: Boolean){
        val sharedPrefs = context.getSharedPreferences(SharedPrefsConstants.PREFS_FILENAME, Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        editor.putBoolean(SharedPrefsConstants.KEY_ONBOARDING_SHOWN,  hasBeenShown)
        // apply writes asynchronously; a read right after still sees the new value through the
        // same SharedPreferences instance.
        editor.apply()
    }


    object Analytics {
        @JvmOverloads
        @JvmStatic
        fun trackCustomEvent(eventName: String, properties: Map<String, Any>? = null) {
            AnalyticsService.trackCustomEvent(eventName, properties)
        }

    }



    object Launch {


        /**
         * @see LoginFromTokenSubscriber
         *
         * Start a login for an activity the implementer specifies. This allows for the callback to be eaily handled via
         * [Activity.onActivityResult], so that you won't need to do anything other than initiate the function.
         * If a remembered token exists, a token login is tried first; otherwise the login screen is opened.
         *
         * @param activityCtx The activity that initiated the call, so that its context can be used in a callback
         * if necessary
         *
         * @see VsLoginRegistrationActivity
         */
        @JvmStatic
        fun login(activityCtx: Activity) {

            // The request code is set both as an extra and as the startActivityForResult code, so
            // the activity and the caller's onActivityResult see the same value.
            fun directToLogin(): Unit {
                val intent: Intent = Intent(activityCtx, VsLoginRegistrationActivity::class.java).apply {
                    putExtra(VsActivityResult.KEY_REQUEST_CODE, VsActivityResult.LOGIN_REQUEST_CODE)
                }
                activityCtx.startActivityForResult(intent, VsActivityResult.LOGIN_REQUEST_CODE)
            }

            // Both null and empty count as "no token"; if the token login fails, the callback
            // passed to LoginFromTokenSubscriber falls back to the login screen.
            if (!SQLiteHelper.Account.getOldToken().isNullOrEmpty()) {
                Account.login()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(LoginFromTokenSubscriber(activityCtx, { directToLogin() }))
            } else {
                directToLogin()
            }
        }




        /**
         * Prompts the user to register for an account.
         *
         * @param activityCtx The activity context to register the user from
         */
        @JvmStatic
        fun registration(activityCtx: Activity) {
            val intent: Intent = Intent(activityCtx, VsLoginRegistrationActivity::class.java).apply {
                putExtra(VsActivityResult.KEY_REQUEST_CODE, VsActivityResult.REGISTRATION_REQUEST_CODE)
            }
            activityCtx.startActivityForResult(intent, VsActivityResult.REGISTRATION_REQUEST_CODE)
        }
    }

}
