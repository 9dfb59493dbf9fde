/*
 * An EditText whose init sets the SDK's font after the superclass has applied the XML attributes,
 * so this font wins. The default editTextStyle keeps the platform look.
 */
package com.dradebex.androidsdk.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import com.dradebex.androidsdk.constants.VsTypeFace

/**
 * An EditText in the SDK's font.
 */
class VsEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {
    init {
        typeface = VsTypeFace.getTypeface(context)
    }
}
