/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): an answer
 * of the service, handed to its callback later on the main thread as the service's answers are.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result>
{
    private final R m_result;

    public PendingResult(R result)
    {
        m_result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onResult(m_result);
            }
        });
    }
}
