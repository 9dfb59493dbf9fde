/*
 * Assigns VsTypeFace.getTypeface(context) in the initializer, which runs for each constructor
 * overload JvmOverloads generates, so every instance draws in that font.
 */
package com.dradebex.androidsdk.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dradebex.androidsdk.constants.VsTypeFace

/**
 * A TextView in the SDK's font.
 */
class VsTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {
    init {
        typeface = VsTypeFace.getTypeface(context)
    }
}
