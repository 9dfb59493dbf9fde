/*
 * Stand-in for Firebase's messaging service (see com.google.firebase.FirebaseApp for why): the
 * base of the game's push message service. With no messaging server here, nothing delivers a
 * message; a test's own call hands one to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    /** Called for each message delivered to the app. */
    public void onMessageReceived(RemoteMessage message)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
