/*
 * Drives the SDK's public calls end to end under Robolectric against LocalSdkBackend, whose
 * in-memory accounts, players, sessions, challenges, prizes, outbox and analytics the tests
 * inspect after each call. Before each test the process-wide state is cleared: location manager,
 * current fix, both REST tokens and the cached account token. The SDK is then initialized for GAME
 * and PLAYER, and the backend is stopped afterwards. Each SDK call goes through call or failure,
 * which subscribe on an io thread and wait in waitFor while idling the main looper, so work the
 * SDK posts there can run. linkedPlayer and session build the logged-in account, linked player and
 * session most tests start from.
 */
package com.dradebex.androidsdk.service.versus

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.dradebex.androidsdk.SdkApplication
import com.dradebex.androidsdk.backend.LocalSdkBackend
import com.dradebex.androidsdk.constants.AnalyticsConstants
import com.dradebex.androidsdk.constants.BuildType
import com.dradebex.androidsdk.constants.StringConstants
import com.dradebex.androidsdk.exceptions.VersusException
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.player.LinkPlayerToAccountBody
import com.dradebex.androidsdk.model.player.LinkPlayerToAccountResponse
import com.dradebex.androidsdk.model.player.PlayerCreateBody
import com.dradebex.androidsdk.model.sessions.Session
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.PlayerService
import com.dradebex.androidsdk.service.RESTService
import com.dradebex.androidsdk.service.versus.Versus.TermsOfService.Tos
import com.dradebex.androidsdk.util.SQLiteHelper
import com.dradebex.androidsdk.util.gps.GetLocationThenStartSessionListener
import com.dradebex.androidsdk.util.gps.GpsHelper
import com.dradebex.androidsdk.util.gps.StartSessionAfterLocationRetrievedListener
import io.reactivex.Flowable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subscribers.TestSubscriber
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK's public calls as a game makes them, each answered by the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class VersusJobsTest {
    /**
     * Started when JUnit creates the test instance, once per test method.
     */
    private val backend = LocalSdkBackend().start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Its shadow is where tests enable GPS and feed location fixes.
     */
    private val locationManager = app.getSystemService(LocationManager::class.java)

    @Before
    fun initialize() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION)
        // The SDK keeps process-wide state; clear what an earlier test may have left.
        SdkApplication.app = app
        GpsHelper.nullLocationManager()
        GpsHelper.currentLocation = null
        // With both tokens empty and no cached token, no test starts logged in or with a session.
        RESTService.gearToken = ""
        RESTService.sdkToken = ""
        SQLiteHelper.Account.deleteToken()
        // Runs after the reset, so initialize sees no cached token.
        Versus.initialize(app, BuildType.SANDBOX, GAME, PLAYER)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun accountIsCreatedVerifiedAndLoggedInWithCredentialsOrTheCachedToken() {
        // Creating the account does not log in, and login is refused until the emailed
        // verification token is used.
        assertEquals(EMAIL, call(Versus.Account.create(Date(0), EMAIL, PASSWORD, null)).email)
        assertFalse(Versus.Account.loggedIn())
        assertTrue(failure(Versus.Account.login(EMAIL, PASSWORD)).message!!.contains("not verified"))
        call(Versus.Account.resendVerification(EMAIL))
        call(Versus.Account.resetPassword(EMAIL))
        // Creation mails one verification and the resend another, so two come before the reset
        // mail.
        assertEquals(listOf("verification", "verification", "password-reset"), backend.outbox.map { it.kind })
        call(Versus.Account.verify(EMAIL, backend.lastMail(EMAIL, "verification")!!.token))
        // After verification a wrong password still fails, as a VersusException.
        assertTrue(failure(Versus.Account.login(EMAIL, "wrong")) is VersusException)

        val session = call(Versus.Account.login(EMAIL, PASSWORD))
        // A credential login puts the gear token in RESTService and caches it in SQLite, where the
        // no-argument login finds it.
        assertEquals(session.gearToken, RESTService.gearToken)
        assertEquals(session.gearToken, SQLiteHelper.Account.getOldToken())
        assertEquals(EMAIL, Versus.Account.current!!.email)
        assertTrue(Versus.Account.loggedIn() && Versus.Account.hasTokenSaved())
        // The cached token logs in, right after the credentials and again with the token it renewed.
        val renewed = call(Versus.Account.login())
        // Each cached-token login comes back with a new gear token that replaces the stored one,
        // so the next login uses the renewed token.
        assertNotEquals(session.gearToken, renewed.gearToken)
        assertEquals(renewed.gearToken, RESTService.gearToken)
        assertEquals(EMAIL, call(Versus.Account.login()).account!!.email)
        Versus.Account.clearCachedToken()
        assertFalse(Versus.Account.hasTokenSaved())
        // With the cache cleared, the no-argument login fails with the message asking for
        // credentials.
        val noToken = failure(Versus.Account.login())
        assertTrue(noToken is VersusException)
        assertEquals(StringConstants.LOG_IN_BY_PROVIDING_CREDENTIALS, noToken.message)
    }

    @Test
    fun logoutEndsTheSessionAtTheServerAndClearsTheTokens() {
        val session = session(1f, 2f)
        // Logout sends the end on an io thread; here it runs once logout has returned, as it would.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            Versus.Account.logout()
            io.triggerActions()
        } finally {
            RxJavaPlugins.reset()
        }
        // Checked at the server as well as locally: the session is ended there, and the flags,
        // cached token and current account are all cleared.
        assertEquals("ended", backend.sessions[session.id]!!.state)
        assertFalse(Versus.Account.loggedIn() || Versus.Session.isActive() || Versus.Account.hasTokenSaved())
        assertEquals(null, Versus.Account.current)
    }

    @Test
    fun playerIsCreatedAndLinkedToTheAccount() {
        val link = linkedPlayer()
        // single() also proves that linking created no second player.
        val player = backend.players.single()
        assertEquals(link.id, player.id)
        assertEquals(backend.accounts.getValue(EMAIL).id, player.accountId)
        assertEquals("Driver", link.name)
    }

    @Test
    fun sessionStartsAtTheGivenOrALookedUpLocationAndEnds() {
        assertFalse(Versus.Session.isActive())
        val given = session(12.5f, -3.25f)
        // Starting a session makes its id the sdk token and the linked player's id
        // RESTService.playerId.
        assertEquals(given.id, RESTService.sdkToken)
        assertEquals(backend.players.single().id, RESTService.playerId)
        assertTrue(Versus.Session.isActive())
        // Read from the backend's copy, so this checks the coordinates the server stored.
        assertLocation(12.5, -3.25, given)
        // The end is answered with state "ended", and the server's copy agrees.
        assertEquals("ended", call(Versus.Session.end()).state)
        assertEquals("ended", backend.sessions[given.id]!!.state)
        assertFalse(Versus.Session.isActive())

        // 0, 0 means unknown: the location manager's fix is sent instead.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(fix(40.5, -74.25))
        // The simulated fix at 40.5, -74.25 is what the server receives.
        assertLocation(40.5, -74.25, call(Versus.Session.start(0f, 0f)))
        // Without the location permission the lookup fails and 0, 0 is sent.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertLocation(0.0, 0.0, call(Versus.Session.start()))
    }

    @Test
    fun locationListenersStartASessionFromAFixWhenNoneIsActive() {
        linkedPlayer()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The listener starts the session asynchronously, hence waitFor instead of call.
        GetLocationThenStartSessionListener(activity).onLocationChanged(fix(1.5, 2.5))
        waitFor { backend.sessions.size == 1 && Versus.Session.isActive() }
        assertLocation(1.5, 2.5, backend.sessions.values.single())
        val startAfterFix = StartSessionAfterLocationRetrievedListener(activity)
        // A session is already active, so this fix starts none and the count stays at 1.
        startAfterFix.onLocationChanged(fix(3.5, 4.5))
        assertEquals(1, backend.sessions.size)
        call(Versus.Session.end())
        // Once the session has ended, the same fix starts a second one.
        startAfterFix.onLocationChanged(fix(3.5, 4.5))
        waitFor { backend.sessions.size == 2 && Versus.Session.isActive() }
        assertLocation(3.5, 4.5, backend.sessions.values.last())
    }

    @Test
    fun termsAreFetchedAndAcceptedWithEachServersToken() {
        // The gear terms are fetched before any login and come with two labelled URLs.
        val gear = call(Versus.TermsOfService.fetch(Tos.GEAR))
        assertEquals(backend.gearTosId, gear.id)
        assertEquals(listOf("Terms of Service", "Privacy Policy"), gear.tosUrls.map { it.label })
        val game = call(Versus.TermsOfService.fetch(Tos.GAME))
        // The game's terms id is built from the game id, here "game-tos-game-1".
        assertEquals("game-tos-$GAME", game.id)
        // Logs in and starts a session, so the gear and sdk tokens are both set before accepting.
        session(1f, 2f)
        call(Versus.TermsOfService.acceptTos(Tos.GEAR))
        // Gear acceptance is recorded on the account, game acceptance on the player, and the game
        // id is also kept in SQLite and in latestCorTosAccepted.
        assertEquals(backend.gearTosId, backend.accounts.getValue(EMAIL).acceptedTosId)
        call(Versus.TermsOfService.acceptTos(Tos.GAME))
        assertEquals(game.id, backend.players.single().acceptedTosId)
        assertEquals(game.id, SQLiteHelper.TermsOfService.getLastAcceptedTos())
        assertEquals(game.id, Versus.TermsOfService.latestCorTosAccepted)
    }

    @Test
    fun challengesAreListedFilteredAndPlayedAtTheServer() {
        session(1f, 2f)
        // Rank 20 is outside the third challenge's ranks.
        val eligible = call(Versus.Challenge.get(1, 10, true, 20)).challenges!!
        // The filter flag with rank 20 leaves the first two structures.
        assertEquals(listOf("cs-1", "cs-2"), eligible.map { it.challengeStructureId })

        // Three starts, of the first structure, the second and the first again; the index gives
        // external ids race-0, race-1 and race-2.
        val (won, lost, cancelled) = listOf(eligible[0], eligible[1], eligible[0]).mapIndexed { i, c -> call(c.start("race-$i", 20)) }
        assertEquals("race-0", backend.challenges.getValue(won.id!!).externalChallengeId)
        // While running, all three are current, in start order.
        assertEquals(listOf(won.id, lost.id, cancelled.id), call(Versus.Challenge.current(1, 10)).challenges!!.map { it.id })
        call(won.win("first"))
        call(lost.lose("fifth"))
        call(cancelled.cancel("crash", "The game crashed"))
        // win and lose record "win" and "loss"; cancel stores its second argument as the reason
        // title.
        assertEquals(listOf("win", "loss"), listOf(won, lost).map { backend.challenges.getValue(it.id!!).result })
        assertEquals("The game crashed", backend.challenges.getValue(cancelled.id!!).reasonTitle)
        assertEquals(listOf("completed", "completed", "cancelled"), backend.challenges.values.map { it.state })
        // With all three finished, current answers an empty list, not null.
        assertEquals(emptyList<Any>(), call(Versus.Challenge.current(1, 10)).challenges)
        // Completed before 2000, outside the range that previous asks for.
        backend.challenges.getValue(cancelled.id!!).completedAt = Date(0)
        assertEquals(listOf(won.id, lost.id), call(Versus.Challenge.previous(1, 10)).challenges!!.map { it.id })
    }

    @Test
    fun prizesComeWithTheirImagesAndAreRedeemedAndFulfilled() {
        session(1f, 2f)
        // Winning two challenges yields two prizes; call is nested because start answers the
        // started challenge, and win is a further call on it.
        call(Versus.Challenge.get(1, 10)).challenges!!.take(2).forEach { call(call(it.start("race"))!!.win("first")) }
        val prizes = call(Versus.Prize.get(1, 10)).prizes!!
        assertEquals(listOf("Sticker Pack", "Gift Card"), prizes.map { it.name })
        // Each prize carries a non-empty image, a logo and exactly one picture.
        prizes.forEach { assertTrue(it.image!!.isNotEmpty() && it.logo!!.isNotEmpty() && it.pictures.single().isNotEmpty()) }

        // The first prize is redeemed then fulfilled; the second is fulfilled directly with a
        // product id.
        val redeemed = call(prizes[0].redeem())
        assertEquals("redeemed", backend.prizes.getValue(redeemed.id).state)
        call(redeemed.fulfill())
        call(prizes[1].fulfill("gift-card-10"))
        assertEquals(listOf("fulfilled", "fulfilled"), backend.prizes.values.map { it.state })
        // The product id stays null where fulfill was given none.
        assertEquals(listOf(null, "gift-card-10"), backend.prizes.values.map { it.productId })
    }

    @Test
    fun onboardingFlagIsKeptAndCustomEventsReachTheAnalyticsClient() {
        assertFalse(Versus.hasOnboardingLocationBeenShown(app))
        Versus.setOnboardingLocationHasBeenShown(app, true)
        assertTrue(Versus.hasOnboardingLocationBeenShown(app))

        Versus.Analytics.trackCustomEvent("Lap Finished", mapOf("lap" to 3))
        // Flushing sends the queued event at once; waitFor then polls until the backend has it.
        AnalyticsService.flushEventQueue()
        waitFor { backend.analytics.any { it.optString("event") == "Lap Finished" } }
        val properties = backend.analytics.first { it.optString("event") == "Lap Finished" }.getJSONObject("properties")
        // The SDK adds its version and the game id to the caller's own properties.
        assertEquals(Versus.SDKVersion(), properties.getString(AnalyticsConstants.SDK_VERSION))
        assertEquals(GAME, properties.getString(AnalyticsConstants.GAME_ID))
        assertEquals(3, properties.getInt("lap"))
    }

    /** An account, verified and logged in, whose player for this game is created and linked. */
    private fun linkedPlayer(): LinkPlayerToAccountResponse {
        // Order matters: login is refused before verify, and linking uses the gear token that
        // login set.
        call(Versus.Account.create(Date(0), EMAIL, PASSWORD, null))
        call(Versus.Account.verify(EMAIL, backend.lastMail(EMAIL, "verification")!!.token))
        call(Versus.Account.login(EMAIL, PASSWORD))
        val player = call(Versus.Player.createPlayer(PlayerCreateBody(birthday = null, gameId = GAME, email = EMAIL,
            externalPlayerId = PLAYER, phoneNumber = null, name = "Driver")))
        return call(PlayerService.linkPlayerToAccount(LinkPlayerToAccountBody(player.id, PLAYER, GAME, RESTService.gearToken, player.name)))
    }

    /**
     * The link's answer is discarded; the session starts only once the player is linked.
     */
    private fun session(latitude: Float, longitude: Float): Session = linkedPlayer().let { call(Versus.Session.start(latitude, longitude)) }

    /**
     * A GPS fix at the given coordinates, stamped with the current time.
     */
    private fun fix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.time = System.currentTimeMillis()
    }

    /**
     * Looks up the backend's copy by id, so what the server stored is checked, not what the client
     * returned.
     */
    private fun assertLocation(latitude: Double, longitude: Double, session: Session) = assertLocation(latitude, longitude, backend.sessions.getValue(session.id))

    private fun assertLocation(latitude: Double, longitude: Double, session: LocalSdkBackend.Session) {
        assertEquals(latitude, session.latitude!!, 1e-4)
        assertEquals(longitude, session.longitude!!, 1e-4)
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 20 seconds, idling the main looper and sleeping 10 ms each pass; the
        // final assert fails the test on timeout.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /** Subscribes as a game does, off the main thread, and waits while the main looper runs. */
    private fun <T> finish(flow: Flowable<VsResponse<T>>?): TestSubscriber<VsResponse<T>> {
        // subscribeOn(io) moves the work off the test thread, which stays free to idle the main
        // looper.
        val subscriber = flow!!.subscribeOn(Schedulers.io()).test()
        // await returns true once the subscriber has terminated, which ends the wait.
        waitFor { subscriber.await(10, TimeUnit.MILLISECONDS) }
        return subscriber
    }

    /**
     * Requires no error and exactly one emitted response, and returns its data.
     */
    private fun <T> call(flow: Flowable<VsResponse<T>>?): T = finish(flow).assertNoErrors().values().single().data

    /**
     * Requires exactly one error and returns it; emitted values are not checked.
     */
    private fun <T> failure(flow: Flowable<VsResponse<T>>?): Throwable = finish(flow).errors().single()

    private companion object {
        const val GAME = "game-1"
        // Used as the device id in initialize and as the external player id.
        const val PLAYER = "device-1"
        const val EMAIL = "driver@example.com"
        const val PASSWORD = "pit-stop-42"
    }
}
