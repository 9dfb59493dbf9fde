/*
 * Handles the result of an account registration. On success it closes the dialog, hides the
 * progress bar, tracks the register event with the email and shows the verification prompt for
 * that email. On error it shows the error text in an ErrorModal. Both paths cast the dialog's
 * activity to ProgressBarActivity, so the dialog must be hosted in one or a ClassCastException is
 * thrown.
 */
package com.dradebex.androidsdk.service.subscribers

import com.dradebex.androidsdk.constants.AnalyticsConstants
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.interfaces.VsDialog
import com.dradebex.androidsdk.interfaces.VsSubscriber
import com.dradebex.androidsdk.model.account.Account
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.views.ErrorModal
import com.dradebex.androidsdk.views.ProgressBarActivity
import com.dradebex.androidsdk.views.registration.AlmostThereDialog

class RegistrationSubscriber(val dialogFragment: VsDialog, val email: String) : VsSubscriber<Account>() {
    override fun onNext(t: VsResponse<Account>) {
        super.onNext(t)
        // The registration dialog is dismissed before AlmostThereDialog is opened on the same
        // activity.
        dialogFragment.dismiss()
        (dialogFragment.activity as ProgressBarActivity).showProgresbar(false)
        // The email is attached to the event as its EMAIL property.
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.WINFINITE_ACCOUNT_REGISTER, mutableMapOf(Pair(AnalyticsConstants.EMAIL, email)))
        AlmostThereDialog(dialogFragment.activity, email).show()
    }

    override fun onError(t: Throwable) {
        super.onError(t)
        // The error modal is shown over the dialog's activity; the progress bar is hidden
        // afterwards.
        ErrorModal(dialogFragment.activity, t.toString()).show()
        (dialogFragment.activity as ProgressBarActivity).showProgresbar(false)
    }
}
