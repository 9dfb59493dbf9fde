package com.dradebex.androidsdk.interfaces

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.Window

/**
 * Base of the SDK's dialogs: a title-less dialog holding [setLayout]'s layout, whose views
 * [setViews] binds once the dialog exists. Shown through VsDialogTransactionHelper under [TAG].
 */
abstract class VsDialog : DialogFragment() {

    abstract fun TAG(): String

    abstract fun setLayout(): Int

    abstract fun setViews()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity is the host the fragment is attached to when the dialog is created.
        return Dialog(activity).apply {
            // Must come before setContentView, because requesting a window feature after the
            // content is set throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(setLayout())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateDialog, so dialog already holds the layout that setViews looks up.
        setViews()
    }
}
