/*
 * Request body that Challenge.cancel builds from the SDK token, the challenge id and the cancel
 * reasons.
 */
package com.dradebex.androidsdk.model.challenge

import com.squareup.moshi.Json

/**
 * reasonTitle is written under the snake-case key reason_title, unlike the other keys.
 */
class ChallengeCancelBody(
        @param:Json(name = "token") val token: String? = null,
        @param:Json(name = "challengeId") val challengeId: String? = null,
        @param:Json(name = "reason") val reason: String? = null,
        @param:Json(name = "reason_title") val reasonTitle: String? = null
)
