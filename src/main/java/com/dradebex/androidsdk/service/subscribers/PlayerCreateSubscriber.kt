package com.dradebex.androidsdk.service.subscribers

import android.app.Activity
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.interfaces.VsDialog
import com.dradebex.androidsdk.interfaces.VsSubscriber
import com.dradebex.androidsdk.model.player.LinkPlayerToAccountBody
import com.dradebex.androidsdk.model.player.PlayerCreationResponse
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.PlayerService
import com.dradebex.androidsdk.service.RESTService
import com.dradebex.androidsdk.service.versus.Versus
import com.dradebex.androidsdk.views.ProgressBarActivity
import com.dradebex.androidsdk.views.error.ExternalPlayerIdTakenDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Links the player just created to the logged-in account; [LinkPlayerToAccountSubscriber] then
 * starts the session. When this device's external player id already belongs to another account,
 * [ExternalPlayerIdTakenDialog] takes the place of the login dialog.
 */
class PlayerCreateSubscriber(val dialogFragment: VsDialog, val activity: Activity) : VsSubscriber<PlayerCreationResponse>(activity) {
    override fun onNext(t: VsResponse<PlayerCreationResponse>) {
        // Both events fire here, before the link call below has answered.
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.CREATE_NEW_PLAYER_SUCCESS)
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.PLAYER_LINKED_TO_ACCOUNT)
        // Uses the gear token of the account just logged in. The link's subscriber, not this one,
        // goes on to the session.
        PlayerService.linkPlayerToAccount(
                LinkPlayerToAccountBody(playerId = t.data.id, externalPlayerId = Versus.externalPlayerId,
                        gameId = Versus.gameId, token = RESTService.gearToken, name = t.data.name)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LinkPlayerToAccountSubscriber(dialogFragment, activity))
    }

    override fun onError(t: Throwable) {
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.CREATE_NEW_PLAYER_FAILURE)
        (activity as? ProgressBarActivity)?.showProgresbar(false)
        // Compares the whole error text lower-cased and without spaces. For example, "External
        // Player Id Is Taken" matches.
        if (t.toString().toLowerCase().replace(" ", "").contains(EXTERNAL_PLAYER_ID_TAKEN)) {
            // The account just logged in is logged out, so "Log In" brings back a working form.
            val email = Versus.Account.current?.email ?: ""
            Versus.Account.logout()
            ExternalPlayerIdTakenDialog(dialogFragment, activity, email).show()
        } else {
            // Any other error gets the base subscriber's handling.
            super.onError(t)
        }
    }

    companion object {
        /**
         * The server's answer when the game's player for this external id belongs to another
         * account, lower-cased without spaces.
         */
        const val EXTERNAL_PLAYER_ID_TAKEN = "externalplayeridistaken"
    }
}
