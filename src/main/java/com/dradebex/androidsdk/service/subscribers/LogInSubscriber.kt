/*
 * Handles a login result in one of two ways. If the session already holds a player matching
 * Versus.gameId and Versus.externalPlayerId, it starts a session and stops there. Otherwise it
 * creates a player from the account details and the email passed in, and hands the result to
 * PlayerCreateSubscriber. On error it picks one of three paths. An unverified account gets the
 * verification prompt, a host lookup failure only hides the progress bar, and any other error
 * shows its text and then runs the failure routine that closes the activity with LOGIN_FAILURE.
 */
package com.dradebex.androidsdk.service.subscribers

import android.app.Activity
import android.location.Location
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import com.dradebex.androidsdk.constants.AnalyticsConstants
import com.dradebex.androidsdk.constants.CallRetryEnum
import com.dradebex.androidsdk.constants.VsActivityResult
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.interfaces.VsDialog
import com.dradebex.androidsdk.interfaces.VsSubscriber
import com.dradebex.androidsdk.model.GearSession
import com.dradebex.androidsdk.model.player.PlayerCreateBody
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.PlayerService
import com.dradebex.androidsdk.service.versus.Versus
import com.dradebex.androidsdk.util.VsDialogTransactionHelper
import com.dradebex.androidsdk.util.gps.GpsHelper
import com.dradebex.androidsdk.views.CenterTextDialog
import com.dradebex.androidsdk.views.ProgressBarActivity
import com.dradebex.androidsdk.views.registration.AlmostThereDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LogInSubscriber(val activity: Activity, val dialogFragment: VsDialog, private var email: String) : VsSubscriber<GearSession>(activity) {
    override fun onNext (session: VsResponse<GearSession>) {
        val coordinates: Location? = GpsHelper.getLastKnownGpsCoordinates(this.activity)
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.LOGIN_SUCCESSFUL)
            // map is used only to walk the list. The "Checking" toast is shown once for each
            // player checked, before the match test, and a null players list skips straight to
            // player creation.
            session.data.players?.map {
                Toast.makeText(this.activity, "Checking Driver's License...", Toast.LENGTH_SHORT).apply {
                    setGravity(Gravity.CENTER, 0, 0)
                }.show()
                if (it.gameId == Versus.gameId && it.externalPlayerId == Versus.externalPlayerId) {
                    Toast.makeText(this.activity, "Starting Engines!", Toast.LENGTH_SHORT).apply {
                        setGravity(Gravity.CENTER, 0, 0)
                    }.show()
                    AnalyticsService.trackSDKEvent(AnalyticsService.Event.SESSION_STARTING)
                    Versus.Session.start(coordinates?.latitude?.toFloat() ?: 0f,
                            coordinates?.longitude?.toFloat() ?: 0f)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .retry(CallRetryEnum.START_SESSION.retryCount)
                            .subscribe(SessionStartSubscriber(dialogFragment, activity))
                    // This is a non-local return out of the inline map lambda, so it leaves onNext
                    // entirely and the player creation below is skipped.
                    return

                }
            }
        // Reached when players is null or empty, or when no player matches. Any of the account
        // fields may be null, and so is each of them when account itself is null.
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.CREATE_NEW_PLAYER)
        PlayerService.createPlayer(
                PlayerCreateBody(birthday = session.data.account?.birthdate, gameId = Versus.gameId,
                        externalPlayerId = Versus.externalPlayerId, email = email, phoneNumber = session.data.account?.phone,
                        name = session.data.account?.name)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(CallRetryEnum.CREATE_NEW_PLAYER.retryCount)
                .subscribe(PlayerCreateSubscriber(dialogFragment, activity))
        Toast.makeText(this.activity, "Changing Oil...", Toast.LENGTH_SHORT).apply {
            this.setGravity(Gravity.CENTER, 0, 0)
        }.show()
        // With no known location this logs "null null".
        Log.d(this.javaClass.simpleName, "Your gps coordinates are ${coordinates?.latitude} ${coordinates?.longitude}")
    }

    override fun onError(t: Throwable) {
        super.onError(t)
        // This is declared as a local function so that it can be passed by reference to
        // goAndDismiss below. It tracks the failure, dismisses the dialog, sets LOGIN_FAILURE and
        // finishes the activity.
        fun onSubscribeFailGoBackToLoginPortal() {
            AnalyticsService.trackSDKEvent(AnalyticsService.Event.LOGIN_FAILED)
            dialogFragment.dismiss()
            activity.setResult(VsActivityResult.LOGIN_FAILURE)
            activity.finish()
        }

        // Both sides are lowercased and stripped of spaces before a substring test. An exception
        // whose message is "Account is not verified" therefore matches, because its toString
        // contains "accountisnotverified" whatever its class name or case.
        val errorStringLowerCaseAndTrimmed = "ACCOUNT IS NOT VERIFIED".toLowerCase().replace(" ", "").trim()
        if (t.toString().toLowerCase().replace(" ", "").trim().contains(errorStringLowerCaseAndTrimmed)) {
            AnalyticsService.trackSDKEvent(AnalyticsService.Event.ERROR_MODAL_SHOWN, mutableMapOf(Pair(AnalyticsConstants.ERROR, "Account is not verified")))
            dialogFragment.dismiss()
            (dialogFragment.activity as ProgressBarActivity).showProgresbar(false)
            AlmostThereDialog(dialogFragment.activity, email).show()
        }
        else {
            AnalyticsService.trackSDKEvent(AnalyticsService.Event.ERROR_MODAL_SHOWN, mutableMapOf(Pair(AnalyticsConstants.ERROR, t.toString())) )
            // Matches any error text naming UnknownHostException, in any case. Only the progress
            // bar is hidden, and the dialog and activity stay open.
            if (t.toString().toUpperCase().contains("UNKNOWNHOSTEXCEPTION")) {
                (dialogFragment.activity as ProgressBarActivity).showProgresbar(false)
            }else{
                // The error text is shown in a CenterTextDialog, passed together with 2500 and the
                // local failure routine.
                VsDialogTransactionHelper.goAndDismiss(CenterTextDialog.newInstance(t.toString()), 2500, ::onSubscribeFailGoBackToLoginPortal)
            }
        }
    }
}
