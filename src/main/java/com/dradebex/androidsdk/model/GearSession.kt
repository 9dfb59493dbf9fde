/*
 * Holds the logged-in account and token, and its setters push each into shared singletons: the
 * account into Versus and analytics, the token into RESTService and SQLite storage.
 */
package com.dradebex.androidsdk.model

import com.squareup.moshi.Json
import com.dradebex.androidsdk.model.account.Account
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.RESTService
import com.dradebex.androidsdk.service.versus.Versus
import com.dradebex.androidsdk.util.SQLiteHelper

class GearSession() {
    @Json(name="account")
    var account: Account? = null
        internal set(value) {
            field = value
            Versus.Account.current = field
            // AnalyticsService.accountId changes only for a non-null account; setting null keeps
            // the old id.
            field?.let { AnalyticsService.accountId = it.id }
        }

    @Json(name="token")
    internal var gearToken: String = ""
        set(value) {
            field = value
            RESTService.gearToken = field
            SQLiteHelper.Account.addToken(field)
        }

    @Json(name="players")
    internal var players:List<Player>? = null

    constructor(account: Account? = null, token:String) : this() {
        RESTService.gearToken = token
        this.account = account
        this.gearToken = token
        // Every construction through this constructor logs LOGIN_SUCCESSFUL after the setters have
        // run.
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.LOGIN_SUCCESSFUL)
    }
}
