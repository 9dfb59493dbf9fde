package com.dradebex.androidsdk.views

import android.app.AlertDialog
import android.content.Context
import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.constants.StringConstants

/**
 * Shows an error's text over any context; [function], if given, runs once the modal is closed.
 */
class ErrorModal @JvmOverloads constructor(
    context: Context,
    message: String,
    function: (() -> Unit)? = null
) : AlertDialog(context) {
    init {
        setTitle(StringConstants.SORRY_THERE_WAS_A_PROBLEM)
        setMessage(message)
        // Close only dismisses; function runs from the dismiss listener below.
        setButton(BUTTON_POSITIVE, context.getString(R.string.btn_close)) { _, _ -> dismiss() }
        // Runs for every dismissal, whether from Close, the back key or a tap outside.
        setOnDismissListener { function?.invoke() }
    }
}
