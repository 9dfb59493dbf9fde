/*
 * Ends its activity once the account verification stream stops, on either error or completion,
 * after the base class handling has run.
 */
package com.dradebex.androidsdk.service.subscribers

import android.app.Activity
import com.dradebex.androidsdk.interfaces.VsSubscriber
import com.dradebex.androidsdk.model.account.AccountVerification

class AccountVerifyScheduler(val activity: Activity) : VsSubscriber<AccountVerification>(activity) {
    override fun onError(t: Throwable) {
        super.onError(t)
        activity.finish()
    }

    override fun onComplete() {
        super.onComplete()
        activity.finish()
    }
}
