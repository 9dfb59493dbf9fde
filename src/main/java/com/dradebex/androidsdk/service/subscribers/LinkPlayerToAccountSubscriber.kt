/*
 * After a player is linked to an account, this records success and session-start analytics and
 * starts a session from the last known GPS position. The session result is handed to
 * SessionStartSubscriber with the same dialog and activity. On failure, only a failure event is
 * tracked, after the base handling.
 */
package com.dradebex.androidsdk.service.subscribers

import android.app.Activity
import android.view.Gravity
import android.widget.Toast
import com.dradebex.androidsdk.constants.CallRetryEnum
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.interfaces.VsDialog
import com.dradebex.androidsdk.interfaces.VsSubscriber
import com.dradebex.androidsdk.model.player.LinkPlayerToAccountResponse
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.versus.Versus
import com.dradebex.androidsdk.util.gps.GpsHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LinkPlayerToAccountSubscriber(var currentFragment: VsDialog, var currentActivity: Activity) : VsSubscriber<LinkPlayerToAccountResponse>() {
    override fun onNext(t: VsResponse<LinkPlayerToAccountResponse>) {
        super.onNext(t)

        val coordinates = GpsHelper.getLastKnownGpsCoordinates(currentActivity)

        AnalyticsService.trackSDKEvent(AnalyticsService.Event.PLAYER_LINKED_TO_ACCOUNT_SUCCESS)
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.SESSION_STARTING)
        // A null location sends (0f, 0f). The call runs on the io scheduler and delivers its
        // result on the main thread, and RxJava's retry re-subscribes up to
        // START_SESSION.retryCount times on error.
        Versus.Session.start(coordinates?.latitude?.toFloat() ?: 0f,
                coordinates?.longitude?.toFloat() ?: 0f)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(CallRetryEnum.START_SESSION.retryCount)
                .subscribe(SessionStartSubscriber(currentFragment, currentActivity))
        // Subscribing does not block, so this toast appears before the session start result
        // arrives.
        Toast.makeText(currentActivity, "Starting Engines!", Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }.show()
    }

    override fun onError(t: Throwable) {
        super.onError(t)
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.PLAYER_LINKED_TO_ACCOUNT_FAILURE)
    }
}
