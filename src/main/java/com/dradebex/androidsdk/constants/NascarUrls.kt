package com.dradebex.androidsdk.constants

/**
 * The game's own terms and privacy pages, linked from the registration form.
 */
object NascarUrls {
    /**
     * These are fixed pages, unlike the terms ids fetched from the servers.
     */
    const val TOS = "https://game.example/terms-of-service"
    const val PRIVACY_POLICY = "https://game.example/privacy-policy"
}
