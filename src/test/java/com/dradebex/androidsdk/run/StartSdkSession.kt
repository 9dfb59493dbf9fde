package com.dradebex.androidsdk.run

import android.Manifest
import android.os.Looper
import com.dradebex.androidsdk.backend.LocalSdkBackend
import com.dradebex.androidsdk.constants.BuildType
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.player.LinkPlayerToAccountBody
import com.dradebex.androidsdk.model.player.PlayerCreateBody
import com.dradebex.androidsdk.service.PlayerService
import com.dradebex.androidsdk.service.RESTService
import com.dradebex.androidsdk.service.versus.Versus
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Uses the prize-challenge SDK the way a game does, with Robolectric as the Android host and the
 * backend stand-in as its servers: an account is created and logged in, a session started, two
 * challenges played, and the current challenges and the prizes are printed. Run from the README.
 */
@RunWith(RobolectricTestRunner::class)
class StartSdkSession {
    @Test
    fun start() {
        // Started before initialize, which calls the servers at once. The finally stops it even
        // when a step fails.
        val backend = LocalSdkBackend().start()
        val app = RuntimeEnvironment.getApplication()
        // Robolectric grants no permissions by default, and the SDK's calls go over the network.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        try {
            Versus.initialize(app, BuildType.SANDBOX, GAME, DEVICE)
            println("SDK ${Versus.SDKVersion()} initialized; servers: the backend stand-in at ${backend.url}")
            val account = wait(Versus.Account.create(Date(0), EMAIL, PASSWORD, null))
            println("  account created: ${account.email} (id ${account.id})")
            // The player follows the verification link the server mailed.
            wait(Versus.Account.verify(EMAIL, backend.lastMail(EMAIL, "verification")!!.token))
            val login = wait(Versus.Account.login(EMAIL, PASSWORD))
            println("  logged in: ${login.account?.email}, loggedIn=${Versus.Account.loggedIn()}")
            // The SDK's login screen creates the game's player and links it to the account; so does this.
            val player = wait(Versus.Player.createPlayer(PlayerCreateBody(birthday = null, gameId = GAME, email = EMAIL,
                externalPlayerId = DEVICE, phoneNumber = null, name = "Driver")))
            // The gear token is the one that login left in RESTService.
            wait(PlayerService.linkPlayerToAccount(LinkPlayerToAccountBody(player.id, DEVICE, GAME, RESTService.gearToken, player.name)))
            // A session needs the linked player. The arguments are latitude and longitude.
            val session = wait(Versus.Session.start(40.5f, -74.25f))
            println("  session started: ${session.id} for player ${session.playerId}, active=${Versus.Session.isActive()}")
            val open = wait(Versus.Challenge.get(1, 10)).challenges.orEmpty()
            println("  challenges open to the player: " + open.joinToString { "${it.niceId} (prize: ${it.prize?.name})" })
            // Two are played: the first is won, the second is still running.
            wait(wait(open[0].start("race-1")).win("first place"))
            // open must hold at least two challenges, or this throws.
            wait(open[1].start("race-2"))
            val current = wait(Versus.Challenge.current(1, 10)).challenges.orEmpty()
            println("  current challenges: " + current.joinToString { "${it.niceId} (${it.state}, started ${it.startedAt})" })
            val prizes = wait(Versus.Prize.get(1, 10)).prizes.orEmpty()
            println("  prizes: " + prizes.joinToString {
                "${it.name} (${it.state}, image ${it.image?.size} bytes, logo ${it.logo?.size} bytes, ${it.pictures.size} picture)"
            })
        } finally {
            backend.stop()
        }
    }

    /** Subscribes off the main thread, as a game does, and waits while the main looper runs. */
    private fun <T> wait(flow: Flowable<VsResponse<T>>?): T {
        // subscribeOn(io) keeps the request off the main thread, whose looper the loop below must
        // run for anything posted there.
        val subscriber = flow!!.subscribeOn(Schedulers.io()).test()
        // There is no time limit: a call that never finishes keeps this loop going.
        while (!subscriber.await(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
        // Fails unless there is no error and exactly one response.
        return subscriber.assertNoErrors().values().single().data
    }

    private companion object {
        const val GAME = "example-game"
        const val DEVICE = "example-device"
        const val EMAIL = "driver@example.com"
        const val PASSWORD = "pit-stop-42"
    }
}
