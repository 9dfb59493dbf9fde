package com.dradebex.androidsdk.util

import android.content.Context

/**
 * Small helpers shared by the SDK's views.
 */
object CommonUtil {

    /**
     * Longer addresses become their first 21 characters plus "...", 24 characters in all.
     */
    private const val MAX_EMAIL_LENGTH = 24

    /**
     * Converts density-independent pixels to pixels for this screen, e.g. 30 dp is 60 px at 2x.
     */
    @JvmStatic
    fun convertFromDpToPixels(context: Context, dp: Int): Int =
        Math.round(dp * context.resources.displayMetrics.density)

    /**
     * Shortens a long address to fit a dialog header: its first characters and "...".
     */
    @JvmStatic
    fun truncateEmail(email: String): String =
        if (email.length <= MAX_EMAIL_LENGTH) email else email.take(MAX_EMAIL_LENGTH - 3) + "..."
}
