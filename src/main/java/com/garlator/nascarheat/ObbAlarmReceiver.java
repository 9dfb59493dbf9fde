package com.garlator.nascarheat;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The alarm receiver that ObbDownloaderService names: when its alarm fires, it starts the
 * download service again if the expansion file is still missing.
 */
public class ObbAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        startDownloadIfRequired(context);
    }

    /** Starts ObbDownloaderService when the expansion file is not on the device; answers whether it did. */
    static boolean startDownloadIfRequired(Context context)
    {
        // The download's notification brings back MainWindow.
        Intent notifierIntent = new Intent(context, MainWindow.class);
        // NEW_TASK lets the notification start the activity from outside one. CLEAR_TOP brings
        // back the existing MainWindow instead of stacking another.
        notifierIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent on every call instead
        // of adding more.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        boolean started = DownloaderService.startDownloadServiceIfRequired(context, pendingIntent, ObbDownloaderService.class);
        Log.i("ObbAlarmReceiver", "[startDownloadIfRequired] started: " + started);
        return started;
    }
}
