/*
 * Holds one non-null email. With no @Json annotation, Moshi uses the property name as the key.
 */
package com.dradebex.androidsdk.model.account

class AccountVerification(
        val email: String
)
