package com.dradebex.androidsdk.util

/**
 * Holds error handling entry points; parseError takes no input and returns nothing.
 */
object ErrorUtil {

    // Currently a no-op
    @JvmStatic
    fun parseError() {
    }

}
