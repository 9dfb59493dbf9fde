/*
 * Drives drNetworkFacebook against a FacebookGraph that holds three users, with MainWindow as the
 * host activity and a signed-in drNetworkFirebase receiving friend data. Every call is
 * asynchronous. A test starts a call, then either answers the Facebook screen it launched by using
 * answer, or waits in settle until isBusy turns false. Only after that does it read getResult and
 * the getters. Login, feed posts, sent requests and the publish permission go through screens
 * started for a result, while friends, profile images, received requests and scores come back from
 * the graph with no user action.
 */
package com.lanvavio.engine;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookGraph;
import com.garlator.nascarheat.MainWindow;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class drNetworkFacebookTest
{
    private MainWindow m_window;
    private FacebookGraph m_graph;
    private drNetworkFirebase m_firebase;
    /**
     * It is created during field initialisation, before launch runs, so each test starts with a
     * player that has no token and no open call.
     */
    private drNetworkFacebook m_fb = new drNetworkFacebook();

    /** Ann (100) and her friends Bob (200) and Cy (300); Firebase signed in for the friend ids. */
    @Before
    public void launch()
    {
        // Launching the window registers it in drNetworkFacebook.s_activity, and the screens are
        // started on that activity and their results received there.
        m_window = Robolectric.buildActivity(MainWindow.class).setup().get();
        m_graph = FacebookGraph.getInstance(m_window);
        m_graph.putUser("100", "Ann", "Lee", "http://127.0.0.1/a.png");
        m_graph.putUser("200", "Bob", "Ray", "http://127.0.0.1/b.png");
        m_graph.putUser("300", "Cy", "Dee", "http://127.0.0.1/c.png");
        m_graph.putFriends("100", "200", "300");
        m_firebase = new drNetworkFirebase();
        // Firebase is opened and signed in with empty credentials, and the looper is idled after
        // each step, so later friend writes have a signed-in user to land under.
        m_firebase.open();
        shadowOf(Looper.getMainLooper()).idle();
        m_firebase.login("", "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle() throws InterruptedException
    {
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 500 times at 10 ms, about five seconds, and idles the looper on each pass,
        // because some of the work finishes away from the main thread and then posts callbacks to
        // it.
        for (int i = 0; i < 500 && m_fb.isBusy(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(m_fb.isBusy());
    }

    /** The user's answer on the Facebook screen that the last call started; returns that screen. */
    private Intent answer(int resultCode, Intent data) throws InterruptedException
    {
        // A call that opens a screen must still be busy at this point; the recorded intent is then
        // delivered back to the activity as its result, with the given code and data.
        assertTrue(m_fb.isBusy());
        Intent screen = shadowOf(m_window).getNextStartedActivityForResult().intent;
        shadowOf(m_window).receiveResult(screen, resultCode, data);
        settle();
        return screen;
    }

    private void openWithCachedToken() throws InterruptedException
    {
        // A current token that holds both read permissions makes open treat the user as already
        // logged in, without showing a screen.
        AccessToken.setCurrentAccessToken(new AccessToken("100", Arrays.asList("public_profile", "user_friends")));
        m_fb.open();
        settle();
        assertTrue(m_fb.isLoggedIn());
    }

    @Test
    public void openWithACachedTokenReadsFriendsIntoFirebase() throws Exception
    {
        openWithCachedToken();
        assertEquals("100", m_fb.getUserId());
        // Ann is left out of her own friends list; the values are compared as sets so that their
        // order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("200", "300")), new HashSet<>(Arrays.asList(m_fb.getFriendIDs())));
        assertEquals(new HashSet<>(Arrays.asList("Bob Ray", "Cy Dee")), new HashSet<>(Arrays.asList(m_fb.getFriendNames())));

        // face2fire maps Ann's Facebook id to the Firebase user id, and Users/<uid>/fbFriends
        // holds the friend ids under the keys 0 and 1.
        m_firebase.requestStringValue("face2fire", "100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(m_firebase.getUserID(), m_firebase.getStringResult());
        HashSet<String> stored = new HashSet<>();
        for (String i : new String[] { "0", "1" })
        {
            m_firebase.requestStringValue("Users/" + m_firebase.getUserID() + "/fbFriends", i);
            shadowOf(Looper.getMainLooper()).idle();
            stored.add(m_firebase.getStringResult());
        }
        assertEquals(new HashSet<>(Arrays.asList(m_fb.getFriendIDs())), stored);

        // A friend without a picture URL makes a later readFriends fail.
        m_graph.putUser("300", "Cy", "Dee", null);
        m_fb.readFriends(0);
        settle();
        assertEquals(drNetworkFacebook.RESULT_Failed, m_fb.getResult());
    }

    @Test
    public void loginAnswersThenLogout() throws Exception
    {
        m_fb.open();
        settle();
        assertFalse(m_fb.isLoggedIn());

        m_fb.login();
        // A cancel gives RESULT_Cancelled, while a RESULT_OK that carries an error extra counts as
        // a failed login, not a success.
        answer(RESULT_CANCELED, null);
        assertEquals(drNetworkFacebook.RESULT_Cancelled, m_fb.getResult());
        m_fb.login();
        answer(RESULT_OK, new Intent().putExtra("error", "no network"));
        assertEquals(drNetworkFacebook.RESULT_LoginFailed, m_fb.getResult());
        assertFalse(m_fb.isLoggedIn());

        m_fb.login();
        Intent screen = answer(RESULT_OK, new Intent().putExtra("user_id", "100"));
        // The login screen asks for the two read permissions; on success the profile and both
        // friends are loaded before settle returns.
        assertEquals(Arrays.asList("public_profile", "user_friends"), screen.getStringArrayListExtra("permissions"));
        assertTrue(m_fb.isLoggedIn());
        assertEquals(drNetworkFacebook.RESULT_Ok, m_fb.getResult());
        assertEquals("100", m_fb.getUserId());
        assertEquals("Ann Lee", m_fb.getFullName());
        assertEquals("Ann", m_fb.getFirstName());
        assertEquals("Lee", m_fb.getLastName());
        assertEquals(2, m_fb.getFriendIDs().length);

        m_fb.login();
        // A second login while already logged in starts no screen.
        assertNull(shadowOf(m_window).getNextStartedActivityForResult());

        m_fb.logout();
        settle();
        assertFalse(m_fb.isLoggedIn());
        m_fb.readFriends(0);
        settle();
        assertEquals(drNetworkFacebook.RESULT_Failed, m_fb.getResult());
    }

    @Test
    public void appInstalledOnlyWithTheFacebookPackage()
    {
        // isAppInstalled looks for the package com.facebook.katana, which the Robolectric package
        // manager does not hold until it is installed.
        assertFalse(m_fb.isAppInstalled());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(m_window.getPackageManager()).installPackage(app);
        assertTrue(m_fb.isAppInstalled());
    }

    @Test
    public void profileImageOfAFriendIsScaledPixels() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 2 PNG is served, and the result has 16*8 = 128 entries, so the image is scaled to
        // the requested size and one entry is returned per pixel.
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        try (MockWebServer server = new MockWebServer())
        {
            server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
            m_graph.putUser("200", "Bob", "Ray", server.url("/b.png").toString());
            openWithCachedToken();

            m_fb.downloadProfileImage("200", 16, 8);
            settle();
            assertEquals(16 * 8, m_fb.getDownloadedImage().length);
            // An id that is not among the friends fails at once: no work is started, isBusy is
            // already false and getDownloadedImage returns null.
            m_fb.downloadProfileImage("999", 16, 8);
            assertFalse(m_fb.isBusy());
            assertNull(m_fb.getDownloadedImage());
        }
    }

    @Test
    public void postToFeedAnswers() throws Exception
    {
        openWithCachedToken();
        m_fb.postToFeed("Won", "http://127.0.0.1/win.png");
        // The post screen receives the title and link as extras. A post_id answer gives RESULT_Ok,
        // an error extra gives RESULT_Failed, and neither the failure nor a cancel logs the user
        // out.
        Intent screen = answer(RESULT_OK, new Intent().putExtra("post_id", "100_1"));
        assertEquals("Won", screen.getStringExtra("title"));
        assertEquals("http://127.0.0.1/win.png", screen.getStringExtra("link"));
        assertEquals(drNetworkFacebook.RESULT_Ok, m_fb.getResult());

        m_fb.postToFeed("Won", "http://127.0.0.1/win.png");
        answer(RESULT_OK, new Intent().putExtra("error", "no network"));
        assertEquals(drNetworkFacebook.RESULT_Failed, m_fb.getResult());
        assertTrue(m_fb.isLoggedIn());

        m_fb.postToFeed("Won", "http://127.0.0.1/win.png");
        answer(RESULT_CANCELED, null);
        assertEquals(drNetworkFacebook.RESULT_Cancelled, m_fb.getResult());
        assertTrue(m_fb.isLoggedIn());
    }

    @Test
    public void requestsAreSentReadAndDeleted() throws Exception
    {
        openWithCachedToken();
        // When recipients are given, the screen gets them as "to" and gets no filters extra,
        // whatever filter was passed; the data string goes along as data.
        m_fb.sendRequest("Race me", "lap=3", new String[] { "200", "300" }, drNetworkFacebook.FILTER_HasApp, true);
        Intent screen = answer(RESULT_OK, null);
        assertEquals(Arrays.asList("200", "300"), screen.getStringArrayListExtra("to"));
        assertNull(screen.getStringExtra("filters"));
        assertEquals("lap=3", screen.getStringExtra("data"));
        assertEquals(drNetworkFacebook.RESULT_Ok, m_fb.getResult());
        // With no recipients, the filter codes 0, 1 and 2 become these names; for example, code 1
        // gives APP_USERS.
        String[] filters = { "EVERYBODY", "APP_USERS", "APP_NON_USERS" };
        for (int f = 0; f < filters.length; f++)
        {
            m_fb.sendRequest("Race me", "lap=3", null, f, false);
            assertEquals(filters[f], answer(RESULT_CANCELED, null).getStringExtra("filters"));
            assertEquals(drNetworkFacebook.RESULT_Cancelled, m_fb.getResult());
        }

        // Bob sends Ann a request through the graph; readAppRequests fills parallel arrays in
        // which index 0 of each array describes the same request.
        m_graph.sendAppRequest("200", Arrays.asList("100"), "Beat this", "lap=5");
        m_fb.readAppRequests();
        settle();
        assertEquals(1, m_fb.getAppRequestsIds().length);
        assertArrayEquals(new String[] { "200" }, m_fb.getAppRequestsFromIds());
        assertArrayEquals(new String[] { "Bob Ray" }, m_fb.getAppRequestsFromNames());
        assertArrayEquals(new String[] { "Beat this" }, m_fb.getAppRequestsMessages());
        assertArrayEquals(new String[] { "lap=5" }, m_fb.getAppRequestsParams());

        String id = m_fb.getAppRequestsIds()[0];
        m_fb.deleteAppRequest(id);
        settle();
        assertEquals(drNetworkFacebook.RESULT_Ok, m_fb.getResult());
        m_fb.readAppRequests();
        settle();
        assertEquals(0, m_fb.getAppRequestsIds().length);
        // Deleting the same id a second time fails because the request is already gone.
        m_fb.deleteAppRequest(id);
        settle();
        assertEquals(drNetworkFacebook.RESULT_Failed, m_fb.getResult());
    }

    @Test
    public void scoresNeedThePublishPermission() throws Exception
    {
        openWithCachedToken();
        // Posting a score with only the read permissions fails.
        m_fb.postScore(500);
        settle();
        assertEquals(drNetworkFacebook.RESULT_Failed, m_fb.getResult());

        m_fb.requestPublishPermissions();
        // A denied list naming publish_actions leaves the permission missing and gives
        // RESULT_NoPublishPermission; a plain OK on the next request grants it.
        Intent screen = answer(RESULT_OK, new Intent().putStringArrayListExtra("denied", new ArrayList<>(Arrays.asList("publish_actions"))));
        assertEquals(Arrays.asList("publish_actions"), screen.getStringArrayListExtra("permissions"));
        assertFalse(m_fb.hasPublishPermission());
        assertEquals(drNetworkFacebook.RESULT_NoPublishPermission, m_fb.getResult());
        m_fb.requestPublishPermissions();
        answer(RESULT_OK, null);
        assertTrue(m_fb.hasPublishPermission());
        assertEquals(drNetworkFacebook.RESULT_Ok, m_fb.getResult());

        m_graph.putScore("300", 700);
        m_fb.postScore(500);
        settle();
        assertEquals(drNetworkFacebook.RESULT_Ok, m_fb.getResult());
        m_fb.readScores();
        settle();
        // Scores come back highest first, with Cy's 700 ahead of Ann's 500; Bob, who has no score,
        // has no entry.
        assertArrayEquals(new String[] { "300", "100" }, m_fb.getScoresIds());
        assertArrayEquals(new String[] { "Cy Dee", "Ann Lee" }, m_fb.getScoresNames());
        assertArrayEquals(new int[] { 700, 500 }, m_fb.getScoresScores());
    }
}
