/*
 * Shows a dialog where the user types an email address and asks for a password reset. setViews
 * records an analytics event, attaches a text watcher to the email field and then looks up the
 * empty-email message and both buttons, which the watcher reads only when the text changes. Each
 * edit switches the reset button between enabled and dimmed. A click starts resetPassword, whose
 * success closes this dialog and opens ResetPasswordConfirmationDialog with the same email, while
 * cancel returns to LogInDialog.
 */
package com.dradebex.androidsdk.views.ResetPassword

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.interfaces.VsDialog
import com.dradebex.androidsdk.model.account.AccountEmailResend
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.AnalyticsService.Event
import com.dradebex.androidsdk.service.versus.Versus
import com.dradebex.androidsdk.util.VsDialogTransactionHelper
import com.dradebex.androidsdk.views.ErrorModal
import com.dradebex.androidsdk.views.VsButton
import com.dradebex.androidsdk.views.VsEditText
import com.dradebex.androidsdk.views.VsTextView
import com.dradebex.androidsdk.views.login.LogInDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Displays UI for the forgot password page of the SDK.  It allows users to enter their email.
 * An error message is displayed if it is empty.  If not, it calls a service to reset the password.
 */
class RequestResetPasswordDialog : VsDialog() {

    /**
     * These are assigned in prepEmailView and setViews, and reading any of them before setViews
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var etEmailAddress: EditText
    private lateinit var tvEmptyEmail: TextView
    private lateinit var bResetPassword: Button
    private lateinit var bCancel: Button

    override fun TAG() : String {
        return javaClass.simpleName
    }

    /**
     * Only the length is checked, so a single space counts as filled and the email format is never
     * validated.
     */
    private fun checkEmailNotEmpty(): Boolean {
        return etEmailAddress.text.toString().isNotEmpty()
    }

    override fun setLayout() : Int{
        return R.layout.inflatable_request_password_dialog
    }

    override fun setViews() {
        AnalyticsService.trackSDKEvent(Event.RESET_PASSWORD_SCREEN_OPENED)
        prepEmailView()
        tvEmptyEmail = dialog.findViewById(R.id.tv_empty_email) as VsTextView
        bResetPassword = dialog.findViewById(R.id.b_positive) as VsButton
        bCancel = dialog.findViewById(R.id.b_negative) as VsButton
        setButtonOnClick(bResetPassword, bCancel)
    }

    private fun prepEmailView() {
        etEmailAddress = dialog.findViewById(R.id.et_email_input) as VsEditText
        etEmailAddress.addTextChangedListener(object :
                TextWatcher {
            // This runs on every edit: typing "a" makes the button opaque and enabled and hides
            // the message, and deleting back to empty sets alpha 0.3, disables it and shows the
            // message.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val emailNotEmpty = checkEmailNotEmpty()
                if (emailNotEmpty) {
                    bResetPassword.alpha = 1.0f
                    bResetPassword.isEnabled = true
                    tvEmptyEmail.visibility = View.GONE
                } else if (!emailNotEmpty) {
                    bResetPassword.alpha = 0.3f
                    bResetPassword.isEnabled = false
                    tvEmptyEmail.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun resetPassword() {
        val email = etEmailAddress.text.toString()

        // The request runs on the IO scheduler and callbacks arrive on the main thread, so the
        // handlers below can touch views and show dialogs.
        Versus.Account.resetPassword(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                Subscriber<VsResponse<AccountEmailResend>> {



                override fun onSubscribe(s: Subscription) {
                    Log.d(javaClass.simpleName, "Resetting Password")
                    // Unbounded demand is requested, and without any request call onNext would
                    // never fire.
                    s.request(Long.MAX_VALUE)
                }

                override fun onNext(response: VsResponse<AccountEmailResend>) {
                    // The confirmation dialog is built before dismiss and receives the email
                    // captured when resetPassword was called.
                    val dialog = ResetPasswordConfirmationDialog(activity, email)
                    dismiss()
                    dialog.show()
                    Toast.makeText(activity, "Password Reset.  Please check your email", Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onError(t: Throwable) {
                    // The modal shows the throwable's toString, so the exception class name
                    // appears with its message.
                    ErrorModal(activity, t.toString()).show()
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Each button is matched by its view id, not by its position in the arguments, and a button
     * with any other id gets no listener.
     */
    private fun setButtonOnClick(vararg buttons: Button) {
        for (b in buttons) {
            when (b.id) {
                R.id.b_positive -> {
                    // The reset button starts dimmed and disabled until the watcher sees a
                    // non-empty email.
                    bResetPassword.alpha = 0.3f
                    bResetPassword.isEnabled = false
                    b.setOnClickListener {
                        if (checkEmailNotEmpty()) {
                            resetPassword()
                        } else {
                            tvEmptyEmail.visibility = View.VISIBLE
                        }
                    }
                }
                R.id.b_negative -> {
                    b.setOnClickListener {
                        AnalyticsService.trackSDKEvent(Event.RESET_PASSWORD_CANCEL)
                        dismiss()
                        VsDialogTransactionHelper.goTo(LogInDialog())
                    }
                }
            }
        }
    }
}
