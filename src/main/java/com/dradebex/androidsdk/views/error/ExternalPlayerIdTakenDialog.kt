/*
 * Builds a two-button dialog through BasicVersusDialog.Builder, with the given email filled into
 * the subtitle text. show() dismisses the launching dialog, if there is one, before this dialog
 * appears. The positive button closes this dialog and shows that launching dialog again. The extra
 * button closes it, sets the activity result to VsActivityResult.SESSION_START_FAILURE and
 * finishes the activity.
 */
package com.dradebex.androidsdk.views.error

import android.app.Activity
import android.view.View
import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.constants.VsActivityResult
import com.dradebex.androidsdk.interfaces.DialogContainer
import com.dradebex.androidsdk.interfaces.VsDialog
import com.dradebex.androidsdk.util.CommonUtil
import com.dradebex.androidsdk.util.VsDialogTransactionHelper
import com.dradebex.androidsdk.views.BasicVersusDialog

class ExternalPlayerIdTakenDialog(
    val launchingFragment: VsDialog? = null,
    val activity: Activity,
    val email: String
) : DialogContainer() {

    override fun setDialog(): BasicVersusDialog {
        val title = activity.resources.getString(R.string.this_device_already_has_an_account)
        // The email is the format argument of the string resource, so the subtitle names the
        // address that was entered.
        val subtitle = activity.resources.getString(R.string.unable_to_login_device_linked, email)
        val positiveBtnText = activity.resources.getString(R.string.btn_log_in)
        val negativeBtnText = activity.resources.getString(R.string.btn_cancel)
        val builder = BasicVersusDialog.Builder(activity)

        val negativeBtnListener = View.OnClickListener {
            dialog.dismiss()
            // The result is set before finish() so the activity that started this one receives
            // SESSION_START_FAILURE when it closes.
            activity.setResult(VsActivityResult.SESSION_START_FAILURE)
            activity.finish()
        }
        val positiveBtnListener = View.OnClickListener {
            dialog.dismiss()
            // reopen the dialog that launched this one, if any
            launchingFragment?.show(VsDialogTransactionHelper.fm, this.javaClass.simpleName)
        }

        // Sizes are given in dp and converted to pixels for the current screen density, so 24 dp
        // becomes 48 px on a 2x screen.
        builder.setTitle(
            title,
            titleBottomMargin = CommonUtil.convertFromDpToPixels(activity, 24))

        builder.setSubTitle(subtitle,
            1,
            arcHeight = CommonUtil.convertFromDpToPixels(activity, 30),
            arcRadius = CommonUtil.convertFromDpToPixels(activity, 30)
            )

        builder.setPositiveBtn(positiveBtnText, positiveBtnListener)
        builder.setExtraBtn(negativeBtnText, negativeBtnListener)

        builder.setBackgroundDrawable(R.drawable.bg_sent)

        return builder.build()
    }

    /**
     * The launching dialog is dismissed but its reference is kept, so the positive button can show
     * it again.
     */
    override fun show() {
        //dismiss the calling form.
        launchingFragment?.dismiss()
        super.show()
    }
}
