package com.dradebex.androidsdk.constants

import android.content.Context
import android.graphics.Typeface

/**
 * Holds one cached Typeface per process, loaded from the app assets.
 */
object VsTypeFace {
    @JvmStatic
    private var OSWALD_TYPE_FACE_REGULAR: Typeface? = null

    // Loads the Oswald typeface from assets on first use and caches it
    @JvmStatic
    fun getTypeface(context: Context): Typeface? {
        // The check and assignment are not synchronized, so two threads may each load the font
        // once; both results are usable.
        if (OSWALD_TYPE_FACE_REGULAR == null) {
            OSWALD_TYPE_FACE_REGULAR = Typeface.createFromAsset(context.assets, "oswald_regular.ttf")
        }
        return OSWALD_TYPE_FACE_REGULAR
    }
}
