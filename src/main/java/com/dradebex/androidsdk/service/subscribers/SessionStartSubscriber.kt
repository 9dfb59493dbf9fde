package com.dradebex.androidsdk.service.subscribers

import android.app.Activity
import com.dradebex.androidsdk.constants.VsActivityResult
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.interfaces.VsDialog
import com.dradebex.androidsdk.interfaces.VsSubscriber
import com.dradebex.androidsdk.model.sessions.Session
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.views.ProgressBarActivity

/**
 * Ends a session start. Started from one of the SDK's dialogs, it closes the dialog and finishes
 * the activity with SESSION_START_SUCCESS; started from a location listener, it only reports.
 * The session's tokens are already set by the parsed [Session].
 */
class SessionStartSubscriber(val dialogFragment: VsDialog? = null, val activity: Activity) : VsSubscriber<Session>(activity) {
    override fun onNext(t: VsResponse<Session>) {
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.SESSION_START_SUCCESS)
        // Null when started from a location listener; the activity is then left running.
        if (dialogFragment != null) {
            dialogFragment.dismiss()
            // The result must be set before finish for the caller to receive it.
            activity.setResult(VsActivityResult.SESSION_START_SUCCESS)
            activity.finish()
        }
    }

    override fun onError(t: Throwable) {
        // Base handling runs first; then the failure is tracked and the progress indicator hidden.
        super.onError(t)
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.SESSION_START_FAILURE)
        (activity as? ProgressBarActivity)?.showProgresbar(false)
    }
}
