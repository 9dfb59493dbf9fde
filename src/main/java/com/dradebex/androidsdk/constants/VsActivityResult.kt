/*
 * Defines intent-extra keys and integer request and result codes for login, registration,
 * session-start and confirmation-email outcomes, exposed to Java as static fields through
 * @JvmField.
 */
package com.dradebex.androidsdk.constants

object VsActivityResult {
    @JvmField
    val KEY_RESULT_CODE = "KEY_RESULT_CODE"
    @JvmField
    var KEY_REQUEST_CODE = "KEY_REQUEST_CODE"

    @JvmField
    val DIALOG_CLOSE = 0

    @JvmField
    var LOGIN_REQUEST_CODE = 1
    @JvmField
    var REGISTRATION_REQUEST_CODE = 2


    // login/registration result codes
    @JvmField
    val LOGIN_SUCCESS = 10
    @JvmField
    var SESSION_START_SUCCESS = 12
    @JvmField
    var SESSION_START_FAILURE = 13
    @JvmField
    var REGISTRATION_SUCCESS = 20
    @JvmField
    val REGISTRATION_FAILURE = 21
    @JvmField
    val RESEND_CONFIRMATION_EMAIL_SUCCESS = 22
    @JvmField
    val RESEND_CONFIRMATION_EMAIL_FAILURE = 23
    /**
     * Several codes are var, so Java callers can reassign them, and every code must stay distinct
     * from the others.
     */
    @JvmField
    var LOGIN_FAILURE = 11
}
