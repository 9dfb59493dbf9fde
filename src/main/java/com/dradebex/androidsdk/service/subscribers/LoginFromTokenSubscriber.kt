package com.dradebex.androidsdk.service.subscribers

import android.app.Activity
import android.util.Log
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.interfaces.VsSubscriber
import com.dradebex.androidsdk.model.GearSession
import com.dradebex.androidsdk.util.SQLiteHelper
import java.io.IOException

class LoginFromTokenSubscriber(val activity: Activity, val function: () -> Unit) : VsSubscriber<GearSession>(activity, function) {
    override fun onError(t: Throwable) {
        super.onError(t)
        // A rejected cached token is removed so the next start does not retry it; one that could
        // not be checked, with no network or no answer, is kept.
        if (t !is IOException) {
            SQLiteHelper.Account.deleteToken()
            Log.i(this.javaClass.simpleName,"Failed to log in with cached token.  Deleting cached token.")
        }
    }

    override fun onNext(t: VsResponse<GearSession>) {
        // The base onNext is not called; success just runs the callback.
        function()
    }

}
