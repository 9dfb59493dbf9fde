package com.dradebex.androidsdk.constants

/**
 * The SDK's own SharedPreferences file and its keys.
 */
object SharedPrefsConstants {
    /**
     * Renaming either value loses whatever existing installs stored under the old name.
     */
    const val PREFS_FILENAME = "vs_sdk_prefs"
    const val KEY_ONBOARDING_SHOWN = "onboarding_location_shown"
}
