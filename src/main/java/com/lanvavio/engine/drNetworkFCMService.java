package com.lanvavio.engine;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garlator.nascarheat.MainWindow;
import com.garlator.nascarheat.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

//=================================================================================
// Firebase Cloud Messaging, this service manages receiving of data payloads.
//=================================================================================
public class drNetworkFCMService extends FirebaseMessagingService{

    public static String s_notifMessage = "";
    public static HashMap<String, String> s_dataMap = new HashMap<String , String >();
    private static final String CHANNEL_ID = "messages";
    private final boolean s_verbose = true;

    @Override
    public void onMessageReceived(RemoteMessage _msg){

        elLog("[onMsgRec] From: " + _msg.getFrom());

        // Read google message data in the format of a data payload only.
        Map<String, String> data = _msg.getData();
        if(data != null){
            // Every incoming message raises a notification, even one with no title or message
            // fields.
            showNotification(data.get("title"),data.get("message"));
        }

        // Copy the payload so it can be retrieved later.
        if (data.size() > 0) {

            elLog("[onMsgRec] Message data payload: " + data);

            // Copy the data map.
            s_dataMap.clear();
            s_dataMap.putAll(data);

            // Fold in the notification body as a notification message field in the data map.
            if (_msg.getNotification() != null)
                s_dataMap.put("message", _msg.getNotification().getBody());
            if (s_dataMap.get("message") != null)
                s_notifMessage = s_dataMap.get("message");

            elLog("[onMsgRec] Message data copy payload: " + s_dataMap);

            // Output the fields.
            elLog("[onMsgRec] Num of Push Notification Props: " + s_dataMap.size());
            for (Map.Entry<String, String> entry : s_dataMap.entrySet()) {
                elLog("  PROP: " + entry.getKey() + ":" + entry.getValue());
            }
        }

        // Read google message data in the format of a notification payload only.
        if(_msg.getNotification() != null){
            elLog("[onMsgRec] Message Notification Body: " + _msg.getNotification().getBody());
        }
    }

    //=========================================
    // Show incoming messages as a notification.
    //=========================================
    private void showNotification(String title,String message){
        Intent i=new Intent(this, MainWindow.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the intent can be fired only once; nothing fills it
        // in, so it is immutable, as Android 12 and later ask.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,i,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        if(title == null) {
            // A single space stands in for a missing title so the notification still has some
            // title text.
            title = " ";
        }

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Android 8 and later show it only in a channel, which is made below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.notification)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);

        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));

            // Notification id 0 is fixed, so each new message replaces the one already shown
            // rather than stacking.
            notificationManager.notify(0, notificationBuilder.build());

        } catch (Exception e) {
            elLog("[showNotif] Failed to show notification: " + e.getMessage());
            // Analytics is obtained from the main activity's static field, so this path depends on
            // that field having been set.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainWindow.s_activity);
            if(mFirebaseAnalytics != null) {
                // The error event carries an empty bundle, since no map is passed in.
                mFirebaseAnalytics.logEvent("NotificationShowError", convertMap(null));
            }
        }
    }

    /**
     * A null map yields an empty bundle rather than null, so callers can pass it straight to
     * logEvent.
     */
    private Bundle convertMap(Map<String, String> _map){

        Bundle bundle = new Bundle(_map != null ? _map.size() : 0);
        if(_map != null) {
            for (Map.Entry<String, String> entry : _map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        return bundle;
    }

    public void elLog(String _msg){
        Log.d("elLog[drNFCMS]", _msg);
    }
}
