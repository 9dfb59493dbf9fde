/*
 * Initializes the SDK twice against LocalSdkBackend under Robolectric, with internet and
 * fine-location permission granted and GPS enabled. It checks that the second call leaves the
 * first call's setup in place: the same analytics player id and Analytics instance, and one
 * location listener whose GPS request asks for a single update. It also checks two things the
 * first initialize set going. A login with the cached token reaches the gear server and fails with
 * its refusal. The game's terms of service arrive once the main looper is pumped. The cached token
 * is cleared at the end.
 */
package com.dradebex.androidsdk.service.versus

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import com.dradebex.androidsdk.SdkApplication
import com.dradebex.androidsdk.backend.LocalSdkBackend
import com.dradebex.androidsdk.constants.BuildType
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.util.SQLiteHelper
import com.dradebex.androidsdk.util.gps.GpsHelper
import com.dradebex.androidsdk.util.gps.VsLocationListener
import com.segment.analytics.Analytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VersusInitializeTest {
    /**
     * A new backend per test instance, stopped after the test by stopBackend.
     */
    private val backend = LocalSdkBackend().start()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun initializeReachesBothServersAndSetsUpTheSdkOnce() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The SDK keeps process-wide state; clear what an earlier test may have left.
        SdkApplication.app = app
        GpsHelper.nullLocationManager()
        Versus.TermsOfService.recentTos = null
        // This cached token is what initialize reads and the backend later refuses.
        SQLiteHelper.Account.addToken("cached-token")

        Versus.initialize(app, BuildType.SANDBOX, "game-1", "device-1")
        val firstPlayerId = AnalyticsService.externalPlayerId
        val analytics = Analytics.with(app)
        // Another device id on the second call; the asserts below expect the state from the first
        // call to stand.
        Versus.initialize(app, BuildType.SANDBOX, "game-1", "device-2")

        assertNotNull(firstPlayerId)
        assertEquals(firstPlayerId, AnalyticsService.externalPlayerId)
        assertSame(analytics, Analytics.with(app))
        assertEquals(listOf(VsLocationListener), shadowOf(locationManager).getLocationUpdateListeners())
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).single().maxUpdates)
        // The cached token read at initialize goes to the gear server, whose refusal reaches the caller.
        Versus.Account.login().test().await().assertErrorMessage("Invalid token")
        // The sdk server's GAME terms reach LatestCoreTosSubscriber on the main thread.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, idling the main looper each pass so posted work runs; on
        // timeout the assert below fails with the mismatch.
        while (Versus.TermsOfService.recentTos == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("game-tos-game-1", Versus.TermsOfService.recentTos)
        // Removes the cached token so later tests in the same process don't read it.
        Versus.Account.clearCachedToken()
    }
}
