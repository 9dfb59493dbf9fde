/*
 * Moshi request body carrying one non-null email under the key email.
 */
package com.dradebex.androidsdk.model.account

import com.squareup.moshi.Json

class AccountEmailResend(
        @Json(name = "email") val email: String
)
