/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the client
 * connection. It connects when an account is signed in on the device (Games.isSignedIn); otherwise
 * it fails with the sign-in screen as the resolution. Outcomes arrive later on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

public class GoogleApiClient
{
    /** Action of the sign-in screen that a failed connection offers. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.common.SIGN_IN";

    /**
     * Lacks the SDK's onConnectionSuspended(int).
     */
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final ConnectionCallbacks m_callbacks;
        private final OnConnectionFailedListener m_failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks,
                       OnConnectionFailedListener failedListener)
        {
            m_callbacks = callbacks;
            m_failedListener = failedListener;
        }

        /**
         * The SDK's build throws IllegalStateException unless addApi added an API; this one needs
         * none.
         */
        public GoogleApiClient build()
        {
            return new GoogleApiClient(m_callbacks, m_failedListener);
        }
    }

    private final ConnectionCallbacks m_callbacks;
    private final OnConnectionFailedListener m_failedListener;
    private boolean m_connecting;
    private boolean m_connected;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
        m_callbacks = callbacks;
        m_failedListener = failedListener;
    }

    public void connect()
    {
        if (m_connecting || m_connected)
            return;
        m_connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // A disconnect in the meantime drops the attempt.
                if (!m_connecting)
                    return;
                m_connecting = false;
                if (Games.isSignedIn())
                {
                    m_connected = true;
                    m_callbacks.onConnected(null);
                }
                else
                    m_failedListener.onConnectionFailed(new ConnectionResult(new Intent(ACTION_SIGN_IN)));
            }
        });
    }

    public void disconnect()
    {
        m_connecting = false;
        m_connected = false;
    }

    public boolean isConnected()
    {
        return m_connected;
    }
}
