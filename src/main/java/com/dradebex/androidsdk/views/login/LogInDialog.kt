/*
 * Shows the login form and handles location permission around it. onCreate reads the permission
 * once. If the account is already logged in and permission is held, it dismisses the form, shows
 * progress and starts a session at the last known coordinates. If permission is missing, it
 * requests it, and a denied result shows LocationPermissionDialog. setViews binds the views and
 * wires the login, register and forgot-password actions. The login button is enabled only while
 * both fields hold text. onStart asks for a single location update when permitted, and onStop
 * removes the updates and clears the location manager.
 */
package com.dradebex.androidsdk.views.login

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.interfaces.VsDialog
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.subscribers.LogInSubscriber
import com.dradebex.androidsdk.service.subscribers.SessionStartSubscriber
import com.dradebex.androidsdk.service.versus.Versus
import com.dradebex.androidsdk.util.VsDialogTransactionHelper
import com.dradebex.androidsdk.util.gps.GpsHelper
import com.dradebex.androidsdk.util.gps.VsLocationListener
import com.dradebex.androidsdk.views.ProgressBarActivity
import com.dradebex.androidsdk.views.ResetPassword.RequestResetPasswordDialog
import com.dradebex.androidsdk.views.VsButton
import com.dradebex.androidsdk.views.VsEditText
import com.dradebex.androidsdk.views.VsTextView
import com.dradebex.androidsdk.views.location.LocationPermissionDialog
import com.dradebex.androidsdk.views.registration.RegistrationDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class LogInDialog : VsDialog() {

    /**
     * Returns the runtime class's simple name, so a subclass would report its own name.
     */
    override fun TAG(): String {
        return this.javaClass.simpleName
    }

    /**
     * These fields are assigned in setViews. Reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var llRegisterHere: LinearLayout
    private lateinit var bLogin: VsButton
    private lateinit var etEmailAddress: VsEditText
    private lateinit var etPassword: VsEditText
    private lateinit var tvForgotPassword: VsTextView
    private lateinit var tvRegisterHere: VsTextView

    override fun setLayout(): Int {
        return R.layout.inflatable_login_dialog
    }

    private fun registerLocationManager() {
        GpsHelper.requestSingleUpdate(activity)
    }

    /**
     * The safe call skips removal when no location manager exists. The manager is then cleared
     * either way.
     */
    private fun unRegisterLocationManager() {
        GpsHelper.locationManager?.removeUpdates(VsLocationListener)
        GpsHelper.nullLocationManager()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val hasPermission = GpsHelper.hasLocationPermission(activity)

        // Both conditions must hold. For example, if the account is logged in but there is no
        // permission, the form stays open and the permission request below runs.
        if (Versus.Account.loggedIn() && hasPermission) {
            this.dismiss()
            (activity as ProgressBarActivity).showProgresbar(true)
            val location = GpsHelper.getLastKnownGpsCoordinates(activity)
            // A missing last location falls back to 0f for each coordinate, so a null location
            // starts the session at (0f, 0f).
            Versus.Session.start(
                location?.latitude?.toFloat() ?: 0f,
                location?.longitude?.toFloat() ?: 0f
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SessionStartSubscriber(this, activity))
        }

        if (!hasPermission)
            GpsHelper.requestLocationPermission(activity);

    }

    override fun setViews() {

        AnalyticsService.trackSDKEvent(AnalyticsService.Event.LOGIN_SCREEN_OPEN)
        // Both fields and bLogin are bound before the listeners are attached, because those
        // listeners read them.
        etEmailAddress = dialog.findViewById(R.id.et_email_input) as VsEditText
        etPassword = dialog.findViewById(R.id.et_password) as VsEditText
        setRegisterHere()
        bLogin = dialog.findViewById(R.id.b_login) as VsButton
        bLogin.setOnClickListener {
            logIn()
        }
        setForgotPassword()

        setFocusChangeOnViews(etEmailAddress, etPassword)
        setEditTextLogInEnableCheck(etEmailAddress, etPassword)
    }

    private fun setRegisterHere() {
        llRegisterHere = dialog.findViewById(R.id.ll_register_here) as LinearLayout
        // Tracks the click, closes this dialog and moves to the registration dialog.
        llRegisterHere.setOnClickListener {
            AnalyticsService.trackSDKEvent(AnalyticsService.Event.LOGIN_SCREEN_CLICK_REGISTER)
            this.dismiss()
            VsDialogTransactionHelper.goTo(RegistrationDialog())
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty permissions array is ignored whatever the request code is.
        if (permissions.isNotEmpty()) {
            when (requestCode) {
                1 -> {
                    // Only request code 1 is handled. A first result other than PERMISSION_GRANTED
                    // means denied and shows LocationPermissionDialog. An empty result, as on a
                    // cancelled request, shows nothing.
                    if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED)
                        LocationPermissionDialog(activity).show()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Updates are registered only with permission, but onStop unregisters them in every case.
        if (GpsHelper.hasLocationPermission(activity)) {
            registerLocationManager()
        }

    }


    override fun onStop() {
        unRegisterLocationManager()
        super.onStop()
    }

    private fun checkAllFieldsValid(): Boolean {
        // This checks only that neither field is empty, with no format check. A single space in
        // each field counts as valid.
        return etEmailAddress.text.toString().isNotEmpty() &&
                etPassword.text.toString().isNotEmpty()
    }

    private fun enableLogInBtn(enable: Boolean) {
        bLogin.isEnabled = enable
        if (enable)
            bLogin.alpha = 1f
        else if (!enable)
            // A disabled button is dimmed to 30% opacity, and an enabled button is shown at full
            // opacity.
            bLogin.alpha = .3f
    }

    private fun logIn() {
        (activity as ProgressBarActivity).showProgresbar(true)
        enableLogInBtn(false)
        Versus.Account.login(
            email = etEmailAddress.text.toString(),
            password = etPassword.text.toString()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LogInSubscriber(activity, this, etEmailAddress.text.toString()))
    }

    private fun setEditTextLogInEnableCheck(vararg views: EditText) {
        // Every text change in either field rechecks both fields, so clearing one field disables
        // the button at once.
        for (v in views) {
            v.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val enable = checkAllFieldsValid()
                    if (enable) {
                        bLogin.alpha = 1f
                        bLogin.isEnabled = true
                    } else if (!enable) {
                        bLogin.alpha = .3f
                        bLogin.isEnabled = false
                    }
                }
            })
        }

    }

    private fun setFocusChangeOnViews(vararg views: View) {


        // Gaining or losing focus on either field also recomputes the button state.
        for (v in views) {
            v.onFocusChangeListener = object : View.OnFocusChangeListener {

                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    enableLogInBtn(checkAllFieldsValid())
                }
            }
        }
    }

    private fun setForgotPassword() {
        tvForgotPassword = dialog.findViewById(R.id.tv_forgot_password) as VsTextView
        // Tracks the click, closes this dialog and moves to the reset-password request dialog.
        tvForgotPassword.setOnClickListener {
            AnalyticsService.trackSDKEvent(AnalyticsService.Event.LOGIN_SCREEN_CLICK_FORGOT_PASSWORD)
            this.dismiss()
            VsDialogTransactionHelper.goTo(RequestResetPasswordDialog())
        }
    }

}
