/*
 * Robolectric tests that drive the SDK's login and registration screen the way a user would. Each
 * test launches it from a plain Activity through a Versus.Launch call, then types into and clicks
 * the views of the dialog fragments it shows. It then checks the result code the screen finishes
 * with and what LocalSdkBackend recorded: accounts, players, sessions, mail and analytics. setUp
 * clears the static tokens, terms flags and GPS state, places a GPS fix, and initialises Versus
 * for game-1 and device-1. Answers arrive asynchronously, so waitFor drains the main looper and
 * sleeps in turns until a condition holds.
 */
package com.dradebex.androidsdk.views

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.SdkApplication
import com.dradebex.androidsdk.backend.LocalSdkBackend
import com.dradebex.androidsdk.constants.BuildType
import com.dradebex.androidsdk.constants.VsActivityResult
import com.dradebex.androidsdk.interfaces.VsDialog
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.RESTService
import com.dradebex.androidsdk.service.versus.Versus
import com.dradebex.androidsdk.util.SQLiteHelper
import com.dradebex.androidsdk.util.gps.GpsHelper
import com.dradebex.androidsdk.views.login.LogInDialog
import com.dradebex.androidsdk.views.registration.RegistrationDialog
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The login and registration screens, driven as a user would against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginRegistrationScreensTest {
    /**
     * JUnit builds a fresh instance for each test, so each test gets its own started backend,
     * which stopBackend stops afterwards.
     */
    private val backend = LocalSdkBackend().start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A bare Activity brought up to resumed; Launch calls start the screen from it for a result,
     * and open reads that request back through its shadow.
     */
    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() {
        // The SDK keeps process-wide state; clear what an earlier test may have left.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        SdkApplication.app = app
        GpsHelper.nullLocationManager()
        GpsHelper.currentLocation = null
        // Empty tokens make every test begin logged out, even after an earlier test's login in the
        // same process.
        RESTService.gearToken = ""
        RESTService.sdkToken = ""
        RegistrationDialog.tosLoaded = false
        RegistrationDialog.tosId = null
        Versus.Account.clearCachedToken()
        // The GPS fix is placed at latitude 35.5, longitude -80.5 with the current time, and the
        // first test reads 35.5 back from the session it starts.
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.5; longitude = -80.5; time = System.currentTimeMillis()
        })
        // Tests that change the saved token or the external player id later call initialize again,
        // or set the field, before opening the screen.
        Versus.initialize(app, BuildType.SANDBOX, "game-1", "device-1")
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round so posted UI work
     * runs. A last assert makes a timeout fail the test instead of returning quietly, so a
     * condition true on the third round returns after about 60 ms.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /**
     * Stores an account keyed by email, with id "account-" plus the email and password "secret". A
     * second call for one email replaces the entry. With a playerId it also adds a game-1,
     * device-1 player linked to the account, which is what lets a login find an existing player.
     */
    private fun account(email: String, verified: Boolean = true, playerId: String? = null) =
        LocalSdkBackend.Account("account-$email", email, "secret", null).also { account ->
            account.verified = verified
            backend.accounts[email] = account
            playerId?.let { backend.players.add(LocalSdkBackend.Player(it, "game-1", "device-1", null).apply { accountId = account.id }) }
        }

    /** Runs a Launch call from the caller and opens the screen it asks for. */
    private fun open(launch: (Activity) -> Unit = Versus.Launch::login): Activity {
        // The Launch call starts the screen asynchronously, so the request is awaited with peek
        // before it is taken. Robolectric only records started activities, so the screen is built
        // from that intent here, and the looper is idled so its first dialog is up.
        launch(caller)
        waitFor { shadowOf(caller).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(VsLoginRegistrationActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Gives the last fragment of type T in the fragment manager's list, or null when none is
     * attached.
     */
    private inline fun <reified T : VsDialog> Activity.shown(): T? = fragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    /**
     * Looks in the dialog of every VsDialog fragment and keeps the last match, so when an id
     * exists in several dialogs the last in the list wins. It throws when no dialog has the id.
     */
    private fun Activity.view(id: Int): View =
        fragmentManager.fragments.filterIsInstance<VsDialog>().mapNotNull { it.dialog.findViewById<View>(id) }.last()

    /**
     * Setting text from code still fires any TextWatcher, which is what the button-enabled checks
     * depend on.
     */
    private fun Activity.type(id: Int, text: String) = (view(id) as TextView).setText(text)

    /** The title of the BasicVersusDialog shown, if any. */
    private fun Activity.titleShown(): String? = shown<BasicVersusDialog>()?.let { (it.dialog.findViewById<TextView>(R.id.tv_title)).text.toString() }

    /**
     * Idling after the click lets the dialog change it causes finish before the next line; plain
     * performClick is used where the outcome is awaited with waitFor instead.
     */
    private fun Activity.click(id: Int) {
        view(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Opens a fresh login screen, fills both fields and presses login without idling; callers wait
     * for whatever outcome they expect.
     */
    private fun logIn(email: String, password: String = "secret"): Activity = open().apply {
        type(R.id.et_email_input, email)
        type(R.id.et_password, password)
        view(R.id.b_login).performClick()
    }

    /**
     * Only a showing alert counts, so one that was dismissed reads as null.
     */
    private fun latestAlert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    @Test
    fun launchOpensTheScreenAndTriesTheCachedTokenFirst() {
        // An accepted cached token: the login screen finds the account logged in and starts the session at once.
        account("a@example.com", playerId = "player-a")
        // A login through the API saves a token. The gear token is then cleared and Versus
        // initialised again, so the launch has only the saved token to go on.
        Versus.Account.login("a@example.com", "secret").blockingFirst()
        RESTService.gearToken = ""
        Versus.initialize(app, BuildType.SANDBOX, "game-1", "device-1")
        // With location granted, the session carries the fix from setUp, checked as latitude 35.5
        // within 0.01.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = open()
        waitFor { screen.isFinishing }
        assertEquals(VsActivityResult.SESSION_START_SUCCESS, shadowOf(screen).resultCode)
        assertEquals(35.5, backend.sessions.values.single().latitude!!, 0.01)
        // After a logout the login form opens with no error first.
        Versus.Account.logout()
        assertTrue(open().shown<LogInDialog>() != null && latestAlert() == null)

        // A refused one is deleted and its error shown; closing the error leads to the login screen.
        SQLiteHelper.Account.addToken("stale-token")
        // Initialising again after addToken makes the next launch try the newly saved token.
        Versus.initialize(app, BuildType.SANDBOX, "game-1", "device-1")
        Versus.Launch.login(caller)
        waitFor { latestAlert() != null }
        assertTrue(shadowOf(latestAlert()).message.contains("Invalid token"))
        // The refused token is no longer stored once its error is shown.
        assertFalse(Versus.Account.hasTokenSaved())
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The launch passed here does nothing: the request awaited is the one Launch.login above
        // makes once the error is closed.
        assertTrue(open { }.shown<LogInDialog>() != null)
    }

    @Test
    fun logInDialogLogsInCreatesThePlayerOrSaysWhyNot() {
        // The login button needs both fields, so it is disabled with only an email, enabled with
        // both, and disabled again once the email is cleared.
        val screen = open()
        screen.type(R.id.et_email_input, "a@example.com")
        assertFalse(screen.view(R.id.b_login).isEnabled)
        screen.type(R.id.et_password, "secret")
        assertTrue(screen.view(R.id.b_login).isEnabled)
        screen.type(R.id.et_email_input, "")
        assertFalse(screen.view(R.id.b_login).isEnabled)

        // The account's player for this game and device: a session starts.
        account("a@example.com", playerId = "player-a")
        val withPlayer = logIn("a@example.com")
        waitFor { withPlayer.isFinishing }
        assertEquals(VsActivityResult.SESSION_START_SUCCESS, shadowOf(withPlayer).resultCode)
        assertEquals("player-a", backend.sessions.values.single().player.id)

        // No player on another device: one is created and linked to the account, then a session starts.
        RESTService.gearToken = ""
        // Switching the external player id to device-2 means b's account has no player for this
        // device.
        Versus.externalPlayerId = "device-2"
        account("b@example.com")
        val withoutPlayer = logIn("b@example.com")
        waitFor { withoutPlayer.isFinishing }
        assertEquals(VsActivityResult.SESSION_START_SUCCESS, shadowOf(withoutPlayer).resultCode)
        // The last session's player is the new one, linked to b's account id and created with
        // device-2.
        assertEquals("account-b@example.com", backend.sessions.values.last().player.accountId)
        assertEquals("device-2", backend.sessions.values.last().player.externalPlayerId)

        // Clearing the gear token again keeps the earlier login from carrying into this one.
        RESTService.gearToken = ""
        val refused = logIn("b@example.com", "wrong")
        waitFor { refused.shown<CenterTextDialog>() != null }
        assertTrue((refused.view(R.id.tv_center_text) as TextView).text.contains("Invalid email or password"))
        // Advancing the looper clock by 2.5 s runs the delayed close without a real wait, after
        // which the screen has finished with LOGIN_FAILURE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertTrue(refused.isFinishing)
        assertEquals(VsActivityResult.LOGIN_FAILURE, shadowOf(refused).resultCode)

        // The register link swaps the login dialog for the registration dialog within the same
        // activity.
        val register = open().apply { click(R.id.ll_register_here) }
        assertTrue(register.shown<LogInDialog>() == null && register.shown<RegistrationDialog>() != null)
    }

    /**
     * Fills every registration field but the birthday and clicks each terms checkbox once. A
     * caller that clicks one again unticks it.
     */
    private fun Activity.fillRegistration(confirm: String) {
        type(R.id.et_email_input, "new@example.com")
        type(R.id.et_password, "secret")
        type(R.id.et_password_confirm, confirm)
        view(R.id.ll_nascar_accept_tos).performClick()
        view(R.id.ll_winfinite_accept_tos).performClick()
    }

    @Test
    fun registrationDialogJoinsOnceAllIsFilledAndTheTermsAreLoaded() {
        // Holding the stand-in keeps the GEAR terms from arriving while the form is filled.
        val screen = synchronized(backend) {
            open(Versus.Launch::registration).apply {
                // A confirm differing only in case keeps Join Now disabled, and so does a matching
                // one while the terms are still held back.
                fillRegistration("secreT")
                assertFalse(view(R.id.b_join_now).isEnabled)
                type(R.id.et_password_confirm, "secret")
                assertFalse(view(R.id.b_join_now).isEnabled)
            }
        }
        // Once the synchronized block ends the terms arrive, and tosLoaded turning true marks
        // that.
        waitFor { RegistrationDialog.tosLoaded }
        // Unticking one terms box disables Join Now; the second click ticks it again.
        screen.view(R.id.ll_winfinite_accept_tos).performClick()
        assertFalse(screen.view(R.id.b_join_now).isEnabled)
        screen.view(R.id.ll_winfinite_accept_tos).performClick()
        // All but the birthday: Join Now waits for a date.
        assertFalse(screen.view(R.id.b_join_now).isEnabled)
        // Both links use the backend's own URL, so they come from the loaded terms.
        assertEquals("${backend.url}/docs/terms-of-service", (screen.view(R.id.tv_winfinite_terms_and_services) as TextView).urls.single().url)
        assertEquals("${backend.url}/docs/privacy-policy", (screen.view(R.id.tv_winfinite_privacy_policy) as TextView).urls.single().url)

        screen.view(R.id.et_birthday).performClick()
        // The birthday field opens a DatePickerDialog. Its months count from zero, so month 5 is
        // June: the field shows 06/15/1990 and the account stores 1990-06-15.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(1990, 5, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("06/15/1990", (screen.view(R.id.et_birthday) as TextView).text.toString())
        assertTrue(screen.view(R.id.b_join_now).isEnabled)
        screen.view(R.id.b_join_now).performClick()
        // On success the registration dialog closes and the one titled "Almost there!" appears.
        // The account holds the birthday and the backend's terms id as accepted.
        waitFor { screen.titleShown() == "Almost there!" }
        assertTrue(screen.shown<RegistrationDialog>() == null)
        val account = backend.accounts.getValue("new@example.com")
        assertEquals("1990-06-15" to backend.gearTosId, account.birthdate to account.acceptedTosId)

        // Registering the same email again brings the duplicate error in an alert.
        val again = open(Versus.Launch::registration)
        again.fillRegistration("secret")
        again.view(R.id.b_join_now).performClick()
        waitFor { latestAlert() != null }
        assertTrue(shadowOf(latestAlert()).message.contains("Email is already registered"))

        // The already-registered link switches from the registration dialog to the login dialog.
        again.click(R.id.tv_already_registered)
        assertTrue(again.shown<RegistrationDialog>() == null && again.shown<LogInDialog>() != null)

        // Terms that can't be fetched: the screen says so.
        latestAlert()!!.dismiss()
        backend.stop()
        open(Versus.Launch::registration)
        waitFor { latestAlert() != null }
        assertTrue(shadowOf(latestAlert()).message.contains("connect", ignoreCase = true))
    }

    @Test
    fun resetPasswordAndTheSmallDialogsDoWhatTheirButtonsSay() {
        account("r@example.com")
        // Forgot password opens the reset dialog in place of the login form.
        val reset = open().apply { click(R.id.tv_forgot_password) }
        reset.click(R.id.b_positive) // with no email: the hint, and nothing sent (two mails below)
        assertEquals(View.VISIBLE, reset.view(R.id.tv_empty_email).visibility)
        reset.type(R.id.et_email_input, "r@example.com")
        reset.click(R.id.b_positive)
        // The title names the address the mail was sent to.
        waitFor { reset.titleShown() == "Email sent to 'r@example.com'" }
        // b_extra sends the reset mail again, making the second of the two password-reset mails
        // counted below.
        reset.click(R.id.b_extra)
        waitFor { reset.shown<CenterTextDialog>() != null }
        assertEquals(2, backend.outbox.count { it.kind == "password-reset" })
        // The positive button leaves the confirmation for the login dialog.
        reset.click(R.id.b_positive)
        assertTrue(reset.titleShown() == null && reset.shown<LogInDialog>() != null)
        // The reset screen's opening is recorded; its Cancel, never pressed, is not.
        AnalyticsService.flushEventQueue()
        waitFor { backend.analytics.any { it.optString("event") == "Reset Password Screen Opened" } }
        assertFalse(backend.analytics.any { it.optString("event") == "Reset Password Cancel" })

        // AlmostThereDialog, shown for an unverified account: resend mails the link again; done closes it.
        account("u@example.com", verified = false)
        val resend = logIn("u@example.com")
        waitFor { resend.titleShown() == "Almost there!" }
        // Resend replaces the titled dialog with a CenterTextDialog, and a verification mail to u
        // reaches the outbox.
        resend.click(R.id.b_extra)
        waitFor { resend.shown<CenterTextDialog>() != null }
        assertTrue(resend.titleShown() == null && backend.lastMail("u@example.com", "verification") != null)
        // Done before a resend answers (the stand-in is held till then): the answer is dropped and shows nothing.
        val done = logIn("u@example.com")
        waitFor { done.titleShown() == "Almost there!" }
        synchronized(backend) {
            done.view(R.id.b_extra).performClick()
            done.click(R.id.b_positive)
        }
        // About 500 ms of idling in 20 ms steps gives the late answer time to arrive before
        // checking that nothing appeared.
        repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(done.titleShown() == null && done.shown<CenterTextDialog>() == null)

        // The login screen asks for the location permission; a refusal explains why it is needed in
        // LocationPermissionDialog: maybe later closes it; allow asks for the permission again and closes it.
        for (button in listOf(R.id.b_negative, R.id.b_positive)) {
            // Each open asks for fine location, and the refusal is fed back by calling
            // onRequestPermissionsResult directly with request code 1.
            val asked = open()
            val request = shadowOf(asked).lastRequestedPermission
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
            asked.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Prizes are determined by location", asked.titleShown())
            asked.click(button)
            assertEquals(null, asked.titleShown())
            // Allow shows up as a new recorded permission request; maybe later leaves the earlier
            // request as the last one.
            assertEquals(button == R.id.b_positive, shadowOf(asked).lastRequestedPermission !== request)
        }

        // ExternalPlayerIdTakenDialog, when this device's player belongs to another account.
        account("owner@example.com", playerId = "player-owner")
        account("other@example.com")
        val cancel = logIn("other@example.com")
        waitFor { cancel.titleShown() == "This device already has an account" }
        // b_extra gives up: the screen finishes with SESSION_START_FAILURE.
        cancel.click(R.id.b_extra)
        assertTrue(cancel.isFinishing)
        assertEquals(VsActivityResult.SESSION_START_FAILURE, shadowOf(cancel).resultCode)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val back = logIn("other@example.com")
        waitFor { back.titleShown() == "This device already has an account" }
        // b_positive returns to the login dialog, where logging in as the owner starts a session.
        back.click(R.id.b_positive)
        assertTrue(back.titleShown() == null && back.shown<LogInDialog>() != null)
        back.type(R.id.et_email_input, "owner@example.com")
        back.type(R.id.et_password, "secret")
        back.view(R.id.b_login).performClick()
        waitFor { back.isFinishing }
        assertEquals(VsActivityResult.SESSION_START_SUCCESS, shadowOf(back).resultCode)
    }
}
