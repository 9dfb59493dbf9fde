/*
 * Exercises drNetworkFirebase from an activity launched as MainWindow. The tests cover anonymous
 * login and the Users node it writes, server time, database values, remote config, storage
 * downloads, push messages, Facebook id mapping and analytics. Calls start work that finishes in
 * main-looper callbacks, so each test idles the looper in settle and expects isBusy to be false
 * before it reads getResult or a result getter. stored reads the database directly, without the
 * wrapper, to check what a call wrote. The result codes these tests expect are 0 for success, 1
 * when nobody is signed in, 4 for a missing value and 5 for a failed download.
 */
package com.lanvavio.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.garlator.nascarheat.MainWindow;
import com.garlator.nascarheat.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.lanvavio.Game.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class drNetworkFirebaseTest
{
    private ActivityController<MainWindow> m_window;
    private drNetworkFirebase m_fb;

    @Before
    public void openFromTheLaunchedWindow()
    {
        // The controller is kept, not just the activity, so the server-time test can pause and
        // resume the window.
        m_window = Robolectric.buildActivity(MainWindow.class).setup();
        m_fb = new drNetworkFirebase();
        // open returns true and stays busy until the first auth-listener callback runs on the
        // looper.
        assertTrue(m_fb.open());
        assertTrue(m_fb.isBusy());
        settle();
    }

    /** Runs the callbacks, then checks that the engine's poll of isBusy ends. */
    private void settle()
    {
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(m_fb.isBusy());
    }

    private String login()
    {
        m_fb.login("", "");
        settle();
        assertEquals(0, m_fb.getResult());
        return m_fb.getUserID();
    }

    /** What the database holds at a path. */
    private Object stored(String path)
    {
        // A one-element array lets the anonymous listener hand its value out; the read completes
        // during the idle that follows.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override public void onDataChange(DataSnapshot s) { value[0] = s.getValue(Object.class); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private String requestString(String folder, String key)
    {
        m_fb.requestStringValue(folder, key);
        settle();
        return m_fb.getStringResult();
    }

    @Test
    public void openLoginWritesTheUserNodeAndLogout()
    {
        assertEquals(1, m_fb.getResult());   // the listener's first call: nobody signed in
        // Taking a wall-clock reading before and after the login checks that lastConnect and
        // pingTime, both in milliseconds, were set during the login.
        long before = System.currentTimeMillis();
        String uid = login();
        long after = System.currentTimeMillis();
        assertNotNull(uid);
        assertTrue(m_fb.isAnonymous());
        Map<?, ?> user = (Map<?, ?>) stored("Users/" + uid);
        assertEquals("", user.get("name"));
        assertEquals("", user.get("email"));
        assertEquals(true, user.get("isAnon"));
        assertEquals(Build.MODEL, user.get("model"));
        assertEquals(Integer.toString(Build.VERSION.SDK_INT), user.get("apiVersion"));
        for (String stamp : new String[] { "lastConnect", "pingTime" })
        {
            long t = (Long) user.get(stamp);
            assertTrue(stamp, before <= t && t <= after);
        }

        m_fb.logout();
        settle();
        assertEquals(1, m_fb.getResult());
    }

    @Test
    public void serverTimeRunsOnAndAGracePeriodWithoutUpdateGivesZero()
    {
        String ping = "Users/" + login() + "/pingTime";
        // pingTime is stored in milliseconds and getTime returns seconds, hence the division.
        long server = (Long) stored(ping) / 1000;
        assertEquals(server, m_fb.getTime());
        // Advancing the shadow clock by 1000 s moves getTime forward by the same amount, with no
        // new server read.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1000));
        assertEquals(server + 1000, m_fb.getTime());

        // A pause and resume keeps the last server time. Another 300 s without a fresh tick then
        // makes getTime return 0, and it still returns 0 on a repeated call.
        m_window.pause().resume();
        assertEquals(server + 1000, m_fb.getTime());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(300));
        assertEquals(0, m_fb.getTime());
        assertEquals(0, m_fb.getTime());

        // tickServerTime rewrites pingTime, and getTime follows the newly stored value.
        m_fb.tickServerTime();
        settle();
        assertEquals((Long) stored(ping) / 1000, m_fb.getTime());
    }

    @Test
    public void valuesAreSetReadBackAndRemoved()
    {
        m_fb.setValue("vals/i", 7);
        m_fb.setValue("vals/f", 2.5f);
        m_fb.setValue("vals/s", "seven");
        // The booleans are written straight to the database; requestIntValue then reads true as 1
        // and false as 0.
        FirebaseDatabase.getInstance().getReference().child("vals/yes").setValue(true);
        FirebaseDatabase.getInstance().getReference().child("vals/no").setValue(false);

        m_fb.requestIntValue("vals", "i");
        settle();
        assertEquals(7, m_fb.getIntResult());
        m_fb.requestFloatValue("vals", "f");
        settle();
        assertEquals(2.5f, m_fb.getFloatResult(), 0f);
        assertEquals("seven", requestString("vals", "s"));
        m_fb.requestIntValue("vals", "yes");
        settle();
        assertEquals(1, m_fb.getIntResult());
        m_fb.requestIntValue("vals", "no");
        settle();
        assertEquals(0, m_fb.getIntResult());
        assertEquals(0, m_fb.getResult());

        // A missing key and a removed key both give result 4.
        m_fb.requestIntValue("vals", "missing");
        settle();
        assertEquals(4, m_fb.getResult());
        // removeValue gets no settle of its own; the settle inside requestString covers both
        // calls.
        m_fb.removeValue("vals/s");
        requestString("vals", "s");
        assertEquals(4, m_fb.getResult());
    }

    @Test
    public void remoteConfigGivesDefaultsThenThePublishedValues()
    {
        // Registered defaults can be read at once, before any fetch.
        m_fb.registerConfigInt("laps", 3);
        m_fb.registerConfigFloat("grip", 0.5f);
        m_fb.registerConfigString("track", "oval");
        assertEquals(3, m_fb.getConfigInt("laps"));
        assertEquals(0.5f, m_fb.getConfigFloat("grip"), 0f);
        assertEquals("oval", m_fb.getConfigString("track"));

        Map<String, Object> published = new HashMap<>();
        published.put("laps", 5);
        published.put("track", "road");
        FirebaseRemoteConfig.getInstance().publish(published);
        m_fb.retrieveLatestConfig();
        // retrieveLatestConfig is asynchronous, so isConfigReady stays false until the looper
        // runs. After that the published keys override their defaults, and grip, which was not
        // published, keeps 0.5.
        assertFalse(m_fb.isConfigReady());
        settle();
        assertTrue(m_fb.isConfigReady());
        assertEquals(5, m_fb.getConfigInt("laps"));
        assertEquals(0.5f, m_fb.getConfigFloat("grip"), 0f);
        assertEquals("road", m_fb.getConfigString("track"));
    }

    @Test
    public void downloadFileToMemoryNeedsABufferLargerThanTheFile()
    {
        byte[] file = { 1, 2, 3 };
        FirebaseStorage.getInstance().getReferenceFromUrl(Config.s_firebaseStoreURL).child("data/a.bin").putBytes(file);

        // A 4-byte buffer holds the 3-byte file, and getDownloadFileSize reports 3. A buffer
        // exactly the size of the file fails with 5, and so does a path that does not exist.
        m_fb.downloadFileToMemory("data/a.bin", 4);
        settle();
        assertEquals(0, m_fb.getResult());
        assertEquals(3, m_fb.getDownloadFileSize());
        assertArrayEquals(file, Arrays.copyOf(m_fb.getDownloadFileData(), 3));

        m_fb.downloadFileToMemory("data/a.bin", 3);
        settle();
        assertEquals(5, m_fb.getResult());
        m_fb.downloadFileToMemory("data/none.bin", 100);
        settle();
        assertEquals(5, m_fb.getResult());
    }

    @Test
    public void pushMessageShowsANotificationAndIsQueuedForTheEngine()
    {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Race");
        data.put("message", "Starts now");
        data.put("Track", "oval");
        // Robolectric creates the service, which is then given a message with a data map and the
        // notification body Green flag.
        Robolectric.setupService(drNetworkFCMService.class).onMessageReceived(new RemoteMessage("sender", data, "Green flag"));

        Context app = m_window.get().getApplicationContext();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(notifications).getNotification(0);
        // The notification's channel must be registered, which Android 8 and later require before
        // a notification can be shown.
        assertNotNull(notifications.getNotificationChannel(n.getChannelId()));
        assertEquals(R.drawable.notification, n.getSmallIcon().getResId());
        assertEquals("Race", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Starts now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainWindow.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        assertTrue(m_fb.hasNotifications());
        // The first queued entry pairs the key message with the notification body Green flag, not
        // with the data value Starts now.
        assertEquals("message", m_fb.getNotificationData());
        assertEquals("Green flag", m_fb.getNotificationPayload());
        m_fb.removeNotification();
        Map<String, String> queued = new HashMap<>();
        while (m_fb.hasNotifications())
        {
            queued.put(m_fb.getNotificationData(), m_fb.getNotificationPayload());
            m_fb.removeNotification();
        }
        // Data keys are queued in lower case, so Track arrives as track, and the message entry
        // carries the notification body instead of the data value.
        data.remove("Track");
        data.put("track", "oval");
        data.put("message", "Green flag");
        assertEquals(data, queued);

        // With no notification body, the data value Pit open becomes the payload.
        Robolectric.setupService(drNetworkFCMService.class).onMessageReceived(
                new RemoteMessage("sender", Collections.singletonMap("message", "Pit open"), null));
        assertTrue(m_fb.hasNotifications());
        assertEquals("Pit open", m_fb.getNotificationPayload());
    }

    @Test
    public void facebookDataMapsTheIdToTheUser()
    {
        String uid = login();
        // The id 7 writes nothing, neither a face2fire node nor fbID, while the id 1234 is stored
        // in both places together with its friends list.
        drNetworkFirebase.updateFacebookData("7", new String[] { "f0" });
        assertNull(stored("face2fire"));
        assertNull(stored("Users/" + uid + "/fbID"));

        drNetworkFirebase.updateFacebookData("1234", new String[] { "f0", "f1" });
        assertEquals(uid, requestString("face2fire", "1234"));
        assertEquals("1234", requestString("Users/" + uid, "fbID"));
        assertEquals("f1", requestString("Users/" + uid + "/fbFriends", "1"));
        // Fields written at login, such as model, are still present, so the update merges into the
        // node instead of replacing it.
        assertEquals(Build.MODEL, requestString("Users/" + uid, "model"));
    }

    @Test
    public void analyticsGetTheValuesAndTheTokenIsTheMessagingOne()
    {
        // logEventSS takes the event name followed by key/value pairs, and those pairs arrive in
        // the event's Bundle.
        m_fb.logEventSS("race", "track", "oval", "car", "red");
        m_fb.setFirebaseProperty("tier", "gold");

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(m_window.get());
        Bundle race = analytics.getEvents("race").get(0);
        assertEquals("oval", race.getString("track"));
        assertEquals("red", race.getString("car"));
        assertEquals("gold", analytics.getUserProperty("tier"));

        assertFalse(m_fb.getFCMToken().isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), m_fb.getFCMToken());
    }
}
