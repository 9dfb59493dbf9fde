/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): receives
 * an answer on the main thread.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result>
{
    void onResult(R result);
}
