package com.dradebex.androidsdk.constants

/**
 * Challenge states as the server names them in the state filter.
 */
enum class ChallengeState(val value: String) {
    /**
     * The server receives the value, not the enum name.
     */
    RUNNING("running")
}
