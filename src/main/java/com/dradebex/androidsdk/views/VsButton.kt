/*
 * A Button whose init sets the SDK's font after the superclass has applied the XML attributes, so
 * this font wins. The default buttonStyle keeps platform button styling.
 */
package com.dradebex.androidsdk.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.dradebex.androidsdk.constants.VsTypeFace

/**
 * A Button in the SDK's font.
 */
class VsButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : Button(context, attrs, defStyleAttr) {
    init {
        typeface = VsTypeFace.getTypeface(context)
    }
}
