/*
 * Holds fixed message texts for token, session, connectivity, initialization and account failures
 * as properties of one singleton object, so all callers share the same wording.
 */
package com.dradebex.androidsdk.constants

object StringConstants {
    /**
     * The double space between the two sentences is part of the text, so any exact comparison must
     * keep it.
     */
    val TOKEN_EMPTY_OR_NULL_EXCEPTION = "Token is null or empty.  Set the token before trying the network call."
    val PLAYER_ID_NULL_EXCEPTION = "Player ID is null.  Please start a Session then try again."
    val SORRY_THERE_WAS_A_PROBLEM = "Sorry, there was a problem"
    val UNABLE_TO_CONNECT_TO_THE_INTERNET = "Unable to connect to the internet"
    val REST_SERVICE_INITIALIZATION_EXCEPTION = "API's must be initialized before use!"
    val UNABLE_TO_CREATE_ACCOUNT = "Unable to create account"
    val FAILED_TO_GRAB_TOKEN_EXCEPTION = "Failed to grab the token."
    val LOG_IN_BY_PROVIDING_CREDENTIALS = "No saved token found.  Log in by providing credentials."
}
