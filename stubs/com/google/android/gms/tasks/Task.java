/*
 * Stand-in for Task from the Play services tasks library, in which the Firebase client libraries
 * hand back their results. Firebase is not served here (see com.google.firebase.FirebaseApp), so
 * neither is this. The Firebase stand-ins do their work in memory when called and hand back a
 * task that is already complete; its listeners are called back on the main looper, as the real
 * ones are.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult>
{
    private final TResult m_result;
    private final Exception m_exception;

    Task(TResult result, Exception exception)
    {
        m_result = result;
        m_exception = exception;
    }

    public boolean isSuccessful()
    {
        return m_exception == null;
    }

    public Exception getException()
    {
        return m_exception;
    }

    /** The real library drops the listener when the activity stops; here it is always called. */
    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener)
    {
        post(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener)
    {
        if (isSuccessful())
        {
            post(() -> listener.onSuccess(m_result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener)
    {
        if (!isSuccessful())
        {
            post(() -> listener.onFailure(m_exception));
        }
        return this;
    }

    private static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
