/*
 * Shows the "almost there" prompt after registration, with a done button that closes it and a
 * resend button that asks the Versus account service to send the verification email again. The
 * resend runs on an IO thread and reports on the main thread. On success it shows a confirmation
 * dialog and a toast and dismisses this dialog; on failure it shows an error modal. Each resend
 * subscription is kept until the dialog is dismissed, when all of them are cancelled.
 */
package com.dradebex.androidsdk.views.registration

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.Toast
import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.factory.VsResponseAdapter
import com.dradebex.androidsdk.interfaces.DialogContainer
import com.dradebex.androidsdk.model.account.AccountEmailResend
import com.dradebex.androidsdk.service.versus.Versus
import com.dradebex.androidsdk.util.CommonUtil
import com.dradebex.androidsdk.util.VsDialogTransactionHelper
import com.dradebex.androidsdk.views.BasicVersusDialog
import com.dradebex.androidsdk.views.CenterTextDialog
import com.dradebex.androidsdk.views.ErrorModal
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * The email is used only by the resend listener, so each tap resends to the same address.
 */
class AlmostThereDialog(private val currentActivity: Activity, email: String) : DialogContainer() {

  /** The resend calls under way, cancelled when the dialog closes. */
  private val resends = ArrayList<Subscription>()

  val positiveOnClick = View.OnClickListener {
    dialog.dismiss()
  }

  val extraOnClick = View.OnClickListener {
    Versus.Account.resendVerification(email)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Subscriber<VsResponseAdapter.VsResponse<AccountEmailResend>> {
          override fun onSubscribe(s: Subscription) {
            Log.d(javaClass.simpleName, "Resending Account Registration Verification Email")
            resends.add(s)
            // Requesting Long.MAX_VALUE takes every response without flow-control limits.
            s.request(Long.MAX_VALUE)
          }

          override fun onNext(response: VsResponseAdapter.VsResponse<AccountEmailResend>) {
            val emailSentText = currentActivity.resources.getString(R.string.your_email_has_been_resent)
            val centerTextDialog = CenterTextDialog.newInstance(emailSentText)
            // The confirmation dialog is handed to the helper with 2500 as its dismiss argument.
            VsDialogTransactionHelper.goAndDismiss(centerTextDialog, 2500)
            dialog.dismiss()
            Toast.makeText(currentActivity, "Email resent.  Please check your email", Toast.LENGTH_SHORT).show()
          }

          // The almost-there dialog stays open on failure, so the user can tap resend again.
          override fun onError(t: Throwable) {
            ErrorModal(currentActivity, t.toString()).show()
          }

          override fun onComplete() {

          }
        })
  }

  override fun setDialog(): BasicVersusDialog {
    val builder = BasicVersusDialog.Builder(currentActivity)

    // Apply Title Style
    val titleTop = CommonUtil.convertFromDpToPixels(currentActivity, 30)
    // Converting from dp keeps these offsets the same on screens of any density.
    val titleIndent = CommonUtil.convertFromDpToPixels(currentActivity, 408)
    builder.setTitle(currentActivity.getString(R.string.almost_there), null, titleIndent, titleTop)

    // Apply Subtitle Style
    val subTitleTop = CommonUtil.convertFromDpToPixels(currentActivity, 64)
    val subTitleIndent = CommonUtil.convertFromDpToPixels(currentActivity, 271)
    builder.setSubTitle(currentActivity.getString(R.string.please_verify_email_sent), null, subTitleIndent,
        subTitleTop)

    // Apply Button Style
    builder.setPositiveBtn(currentActivity.getString(R.string.btn_done), positiveOnClick)
    builder.setExtraBtn(currentActivity.getString(R.string.btn_resend_email), extraOnClick)
    builder.setBackgroundDrawable(R.drawable.bg_almost_done)
    // Cancelling on dismiss stops pending resends from calling back after the dialog has gone.
    builder.setOnDismiss { resends.forEach { it.cancel() } }

    return builder.build()
  }
}
