/*
 * Builds the dialog shown after a reset request, titled with the truncated email and offering
 * resend and login buttons. setDialog puts it together through BasicVersusDialog.Builder. The
 * resend button calls resend, which repeats the reset request for the stored email and keeps each
 * Subscription in resends. The dismiss hook cancels every stored subscription, so a resend still
 * running sends no further callbacks to a closed dialog.
 */
package com.dradebex.androidsdk.views.ResetPassword

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.Toast

import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.interfaces.DialogContainer
import com.dradebex.androidsdk.model.account.AccountEmailResend
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.AnalyticsService.Event
import com.dradebex.androidsdk.service.versus.Versus
import com.dradebex.androidsdk.util.CommonUtil
import com.dradebex.androidsdk.util.VsDialogTransactionHelper
import com.dradebex.androidsdk.views.BasicVersusDialog
import com.dradebex.androidsdk.views.CenterTextDialog
import com.dradebex.androidsdk.views.login.LogInDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Displays information after a password reset occurs.
 */
class ResetPasswordConfirmationDialog(private val currentActivity: Activity, private var email: String) : DialogContainer() {

    /** The resend calls under way, cancelled when the dialog closes. */
    private val resends = ArrayList<Subscription>()

    /**
     * Each click starts a separate request, so repeated clicks leave several subscriptions in
     * resends. Under Reactive Streams rules, cancelling one that has already finished has no
     * effect.
     */
    private fun resend() {
       Versus.Account.resetPassword(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<VsResponse<AccountEmailResend>> {
                override fun onSubscribe(s: Subscription) {
                    Log.d(javaClass.simpleName, "Resetting Password")
                    // The subscription is stored before demand is requested, so the dismiss hook
                    // can cancel it even while the response is still pending.
                    resends.add(s)
                    s.request(Long.MAX_VALUE)
                }

                override fun onNext(response: VsResponse<AccountEmailResend>) {
                    // Success opens a CenterTextDialog with the resent message through the
                    // transaction helper and also shows a toast.
                    VsDialogTransactionHelper.goAndDismiss(CenterTextDialog.newInstance(currentActivity.resources.getString(R.string.your_email_has_been_resent)), 2500)
                    Toast.makeText(currentActivity, "Email resent.  Please check your email", Toast.LENGTH_SHORT).show()
                }

                override fun onError(t: Throwable) {
                    // Failures show only a generic toast without the throwable, and the dialog
                    // stays open so the user can press resend again.
                    Toast.makeText(currentActivity,
                        "There was an issue.  Please try again.", Toast.LENGTH_SHORT).show()
                }

                override fun onComplete() {
                }
            })
    }

    override fun setDialog(): BasicVersusDialog {

        val header = currentActivity.resources.getString(R.string.email_sent_to)
        val body = currentActivity.resources.getString(R.string.click_the_secure_link_to_reset_your_password)
        val builder = BasicVersusDialog.Builder(currentActivity)
        val resendText = currentActivity.resources.getString(R.string.btn_resend_email)
        val loginText = currentActivity.resources.getString(R.string.btn_log_in)


        val listenerResend = View.OnClickListener() { view ->
            AnalyticsService.trackSDKEvent(Event.EMAIL_SENT_CLICK_RESEND)
            resend()

        }
        // Opens a new LogInDialog first and then closes this dialog.
        val listenerLogin = View.OnClickListener() { view ->
            AnalyticsService.trackSDKEvent(Event.EMAIL_SENT_CLICK_LOGIN)
            VsDialogTransactionHelper.goTo(LogInDialog())
            dialog.dismiss()
        }

        // Margins and widths are written in dp and converted to pixels for the builder's width and
        // topMargin parameters.
        val topMarginHeader = CommonUtil.convertFromDpToPixels(currentActivity, 30)
        val headerWidth = CommonUtil.convertFromDpToPixels(currentActivity, 408)

        // The title is the header string, a space, then the truncated email wrapped in single
        // quotes.
        builder.setTitle(
            "${header} \'${CommonUtil.truncateEmail(email)}\'",
            width = headerWidth,
            topMargin = topMarginHeader
        )


        val topMarginBody = CommonUtil.convertFromDpToPixels(currentActivity, 49)
        val bodyWidth = CommonUtil.convertFromDpToPixels(currentActivity, 450)

        builder.setSubTitle(
            body,
            width = bodyWidth,
            topMargin = topMarginBody
        )
        builder.setExtraBtn(resendText, listenerResend)
        builder.setPositiveBtn(loginText, listenerLogin)
        builder.setBackgroundDrawable(R.drawable.bg_sent)
        builder.setOnDismiss { resends.forEach { it.cancel() } }

        // The open event is tracked each time setDialog builds the dialog, not when it is shown.
        AnalyticsService.trackSDKEvent(Event.EMAIL_SENT_SCREEN_OPEN)

        return builder.build()
    }

}
