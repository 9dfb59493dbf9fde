/*
 * Stand-in for the APK expansion downloader library's DownloaderService: the library is not served
 * by any reachable registry, and it is built around Google Play's licensing server, which is not
 * here. It keeps the members ObbDownloaderService overrides and the call that starts the service
 * when the expansion file is missing. Its licence check always refuses: no download starts, nothing
 * is written, and the service reports STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public abstract class DownloaderService extends IntentService
{
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_FAILED_UNLICENSED = 2;

    /** The PendingIntent that the download's notification opens. */
    public static final String EXTRA_PENDING_INTENT = "EPI";

    /** How long the resume alarm waits when the service is stopped before its check answers. */
    private static final long RESUME_DELAY_MS = 60 * 1000;

    private volatile int m_state = STATE_IDLE;

    public DownloaderService()
    {
        super("DownloaderService");
    }

    /** The app's licensing public key (Base64), sent with the licence check. */
    public abstract String getPublicKey();

    /** The salt that protects the licence answer kept on the device. */
    public abstract byte[] getSALT();

    /** The BroadcastReceiver that the resume alarm fires. */
    public abstract String getAlarmReceiverClassName();

    public int getState()
    {
        return m_state;
    }

    /**
     * Starts serviceClass when the main expansion file is not on the device; answers whether it
     * was started.
     */
    public static boolean startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass)
    {
        // This answers a boolean, while the library's version answers an int code such as
        // NO_DOWNLOAD_REQUIRED.
        if (getExpansionFile(context).exists())
            return false;
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return true;
    }

    /** main.<versionCode>.<package>.obb under the app's OBB folder. */
    @SuppressWarnings("deprecation")
    private static File getExpansionFile(Context context)
    {
        String pkg = context.getPackageName();
        try
        {
            int versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
            return new File(context.getObbDir(), "main." + versionCode + "." + pkg + ".obb");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(e); // the app's own package is always installed
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        m_state = STATE_CONNECTING;
        // Should the service be stopped before the check answers, the alarm starts it again.
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent resume = new Intent().setClassName(this, getAlarmReceiverClassName());
        PendingIntent resumeIntent = PendingIntent.getBroadcast(this, 0, resume, PendingIntent.FLAG_UPDATE_CURRENT);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RESUME_DELAY_MS, resumeIntent);

        // The key and salt would go with the request to Google Play's licensing server. That
        // server is not here, so the answer is always "not licensed": nothing is downloaded.
        String publicKey = getPublicKey();
        byte[] salt = getSALT();

        alarms.cancel(resumeIntent);
        m_state = STATE_FAILED_UNLICENSED;
    }
}
