/*
 * When its broadcast arrives, turns the intent's package-prefixed title, message and id extras
 * into a system notification that opens MainWindow when tapped.
 */
package com.lanvavio.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garlator.nascarheat.MainWindow;
import com.garlator.nascarheat.R;

public class drNotificationAlarm extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        
        String thePackage = context.getPackageName();
        Log.i("drNotificationAlarm", "[onReceive] PackageName:" + thePackage);
        
        // Keys are prefixed with the app's package name, so for a package "a.b" the message is
        // read from "a.b.msg"; a missing id extra gives 0.
        String msgKey = thePackage + ".msg";
        String titleKey = thePackage + ".title";
        String idKey = thePackage + ".id";
        String message = intent.getStringExtra(msgKey);
        String title = intent.getStringExtra(titleKey);
        int notificationId = intent.getIntExtra(idKey, 0); // Default of no ID
        
        Log.i("drNotificationAlarm", "[onReceive] ACTION: " + message + " : " + notificationId );
        
        NotificationManager notifier = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Intent intentToFire = new Intent(context, MainWindow.class);
        intentToFire.putExtra(thePackage + ".Notification", notificationId);
        // These flags bring an existing MainWindow forward, delivering the intent to it if it is
        // on top, instead of stacking a new instance.
        intentToFire.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced by this broadcast's notification id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification.Builder mNotifyBuilder = new Notification.Builder(context);
        // title and message may be null when the extras are absent; the notification is still
        // posted.
        mNotifyBuilder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.icon).setAutoCancel(true).setContentTitle(title).setContentText(message);
        
        Notification notification = mNotifyBuilder.build();
        // The posted id is fixed at 0, so each notification replaces the previous one;
        // notificationId reaches the app only through the intent extra.
        notifier.notify(0, notification);
            

    }
}
