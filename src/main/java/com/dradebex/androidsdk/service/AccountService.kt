package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.model.account.Account
import com.dradebex.androidsdk.model.account.AccountEmailResend
import com.dradebex.androidsdk.model.account.AccountVerification
import io.reactivex.Flowable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Account calls on the gear client; none of them needs a token.
 */
object AccountService {

    /**
     * Create an account; it stays unverified until the link mailed to [email] is followed.
     * @param birthDate (Date) - Sent as a calendar date, yyyy-MM-dd
     * @param tosId (String) - The id of the gear terms of service the user accepted, if any
     * @return Flowable<VsResponse<Account>>
     */
    @JvmStatic
    fun create(birthDate: Date, email: String, password: String, tosId: String?): Flowable<VsResponse<Account>> {
        // Locale.US keeps the digits ASCII on any device locale. The formatter uses the device
        // time zone, so the local calendar day is sent.
        val birthdate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthDate)
        // Throws NullPointerException while RESTService.gear is null; the same holds for each call
        // below.
        return RESTService.gear!!.createAccount(birthdate, email, password, tosId)
    }

    /**
     * Mail the verification link to [email] again.
     */
    @JvmStatic
    fun resendVerificationEmail(email: String): Flowable<VsResponse<AccountEmailResend>> {
        return RESTService.gear!!.resendVerificationEmail(email)
    }

    /**
     * Mail a password reset link to [email].
     */
    @JvmStatic
    fun forgotPassword(email: String): Flowable<VsResponse<AccountEmailResend>> {
        return RESTService.gear!!.forgotPassword(email)
    }

    /**
     * Verify the account of [email] with the token of its verification link.
     */
    @JvmStatic
    fun verify(email: String, linkToken: String): Flowable<VsResponse<AccountVerification>> {
        return RESTService.gear!!.verify(email, linkToken)
    }
}
