/*
 * Moshi model holding nullable "seen" and "sent" notification counts.
 */
package com.dradebex.androidsdk.model.player

import com.squareup.moshi.Json

class LinkPlayerNotifications {

    @Json(name = "seen")
    var seen: Int? = null

    @Json(name = "sent")
    var sent: Int? = null
}
