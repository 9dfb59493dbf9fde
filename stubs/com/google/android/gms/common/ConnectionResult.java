/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): why a
 * client's connection failed, and the sign-in screen that can resolve it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult
{
    private final Intent m_resolution;

    public ConnectionResult(Intent resolution)
    {
        m_resolution = resolution;
    }

    public boolean hasResolution()
    {
        return m_resolution != null;
    }

    /** Opens the screen; the user's answer comes back to the activity as the result of requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode)
        throws IntentSender.SendIntentException
    {
        // Never throws the declared SendIntentException, unlike the SDK, whose PendingIntent can
        // fail.
        activity.startActivityForResult(m_resolution, requestCode);
    }
}
