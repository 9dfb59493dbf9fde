package com.dradebex.androidsdk.constants

/**
 * How many times a failed call is retried before its error reaches the subscriber.
 */
enum class CallRetryEnum(val retryCount: Long) {
    /**
     * A retry count of 2 means up to three attempts in all.
     */
    START_SESSION(2),
    CREATE_NEW_PLAYER(2)
}
