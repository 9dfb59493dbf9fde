/*
 * Base Reactive Streams subscriber for VsResponse results: by default it ignores items and
 * completion, and shows errors in an ErrorModal.
 */
package com.dradebex.androidsdk.interfaces

import android.content.Context
import com.dradebex.androidsdk.factory.VsResponseAdapter
import com.dradebex.androidsdk.views.ErrorModal
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

abstract class VsSubscriber<T>(
        val context: Context? = null,
        val errorFunction: (() -> Unit)? = null):Subscriber<VsResponseAdapter.VsResponse<T>> {

    override fun onComplete() {
      // no-op
    }

    override fun onSubscribe(s: Subscription?) {
        // Long.MAX_VALUE means unbounded demand, so no further request calls are needed.
        s?.request(Long.MAX_VALUE)
    }

    override fun onNext(t: VsResponseAdapter.VsResponse<T>) {
        // no-op
    }

    override fun onError(t: Throwable) {
        // With no context the error is dropped silently; errorFunction is handed to the modal.
        context?.let {
            ErrorModal(it, t.toString(), errorFunction).show()
        }
    }

}
