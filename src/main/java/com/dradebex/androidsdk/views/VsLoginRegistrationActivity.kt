package com.dradebex.androidsdk.views

import android.os.Bundle
import com.dradebex.androidsdk.constants.VsActivityResult
import com.dradebex.androidsdk.util.VsDialogTransactionHelper
import com.dradebex.androidsdk.views.login.LogInDialog
import com.dradebex.androidsdk.views.registration.RegistrationDialog

/**
 * Hosts the login and registration dialogs that Versus.Launch opens for a result: the request
 * code in the intent picks the first dialog, and the dialogs set the result (see
 * [VsActivityResult]) before they finish it.
 */
class VsLoginRegistrationActivity : ProgressBarActivity() {

    /**
     * A restored activity passes through here too, so the helper always holds this instance's
     * fragment manager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VsDialogTransactionHelper.init(fragmentManager)
        // After a recreation the fragment manager puts back the open dialog itself; adding one
        // here would show a second.
        if (savedInstanceState == null) {
            // A missing request code means login. A code that is neither opens no dialog.
            when (intent.getIntExtra(VsActivityResult.KEY_REQUEST_CODE, VsActivityResult.LOGIN_REQUEST_CODE)) {
                VsActivityResult.LOGIN_REQUEST_CODE -> VsDialogTransactionHelper.goTo(LogInDialog())
                VsActivityResult.REGISTRATION_REQUEST_CODE -> VsDialogTransactionHelper.goTo(RegistrationDialog())
            }
        }
    }

    /**
     * The location permission is asked for by the dialogs through this activity, so its answer is
     * handed on to them.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every fragment gets every answer, so each dialog has to check the request code itself.
        fragmentManager.fragments.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }
}
