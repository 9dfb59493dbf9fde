package com.dradebex.androidsdk.views.location

import android.app.Activity
import android.view.View
import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.interfaces.DialogContainer
import com.dradebex.androidsdk.util.gps.GpsHelper
import com.dradebex.androidsdk.views.BasicVersusDialog

/**
 * Asks the user for location access, which decides the prizes. Allow asks for the permission through
 * GpsHelper; both buttons close the dialog.
 */
class LocationPermissionDialog(private val currentActivity: Activity) : DialogContainer() {
    override fun setDialog(): BasicVersusDialog {
        val title = currentActivity.resources.getString(R.string.prizes_determined_by_location)
        val subtitle = currentActivity.resources.getString(R.string.please_allow_us_to_locate_you)
        val maybeLaterText = currentActivity.resources.getString(R.string.btn_maybe_later)
        val allowText = currentActivity.resources.getString(R.string.btn_allow)
        val builder = BasicVersusDialog.Builder(currentActivity)
        // the allow button asks for the location permission and closes the dialog
        val positiveBtnListener = View.OnClickListener {
            GpsHelper.requestLocationPermission(currentActivity)
            dialog.dismiss()
        }

        // This only dismisses the dialog. No permission request is made here.
        val negativeBtnListener = View.OnClickListener {
            dialog.dismiss()
        }

        builder.setTitle(title)
        builder.setSubTitle(subtitle)
        builder.setPositiveBtn(allowText, positiveBtnListener)
        builder.setNegativeBtn(maybeLaterText, negativeBtnListener)
        builder.setCenterIcon(R.drawable.pin_gold)
        builder.setBackgroundDrawable(R.drawable.bg_loc_c)

        return builder.build()
    }
}
