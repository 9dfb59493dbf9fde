package com.dradebex.androidsdk.interfaces

import com.dradebex.androidsdk.util.VsDialogTransactionHelper
import com.dradebex.androidsdk.views.BasicVersusDialog

/**
 * A screen made of one [BasicVersusDialog]: [setDialog] builds it and [show] puts it on screen;
 * [dialog] is the dialog shown, which the screen's buttons dismiss.
 */
abstract class DialogContainer {

    lateinit var dialog: BasicVersusDialog

    abstract fun setDialog(): BasicVersusDialog

    open fun show() {
        // Rebuilt on every show, so dialog is always the latest one. Reading it before the first
        // show throws.
        dialog = setDialog()
        VsDialogTransactionHelper.goTo(dialog)
    }
}
