package com.dradebex.androidsdk.service.subscribers

import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.interfaces.VsSubscriber
import com.dradebex.androidsdk.model.ToS.TermsOfService
import com.dradebex.androidsdk.service.versus.Versus

/**
 * Keeps the id of the game's latest terms of service, fetched at initialize. It has no context,
 * so a failed fetch shows nothing.
 */
class LatestCoreTosSubscriber : VsSubscriber<TermsOfService>() {
    override fun onNext(t: VsResponse<TermsOfService>) {
        // Overwritten on each successful fetch; a failed fetch leaves the previous value in place.
        Versus.TermsOfService.recentTos = t.data.id
    }
}
