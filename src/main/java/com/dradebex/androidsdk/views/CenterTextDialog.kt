package com.dradebex.androidsdk.views

import android.os.Bundle
import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.interfaces.VsDialog

/**
 * A short notice in the middle of the screen, e.g. "Your email has been resent".
 */
class CenterTextDialog : VsDialog() {

    override fun TAG(): String = javaClass.simpleName

    override fun setLayout(): Int = R.layout.inflatable_center_text_dialog

    override fun setViews() {
        // Missing arguments show empty text.
        dialog.findViewById<VsTextView>(R.id.tv_center_text).text = arguments?.getString(KEY_TEXT)
    }

    companion object {
        private const val KEY_TEXT = "KEY_TEXT"

        @JvmStatic
        fun newInstance(text: String): CenterTextDialog = CenterTextDialog().apply {
            // Kept in arguments so the text survives the fragment being recreated.
            arguments = Bundle().apply { putString(KEY_TEXT, text) }
        }
    }
}
