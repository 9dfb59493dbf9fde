/*
 * Robolectric tests of GPlayActivity's static Play Games calls as made through MainWindow:
 * sign-in, logout, achievements, leaderboard scores and the screens they open. Before each test,
 * Games is signed out, the achievement state is cleared, and MainWindow is built to resumed. Calls
 * made while signed out open a sign-in screen for a result, and answerSignIn plays the user's
 * side. Games.signIn with an id and a name sets the current player, and nulls sign out, which lets
 * tests act as several players or change sign-in while the game is away.
 */
package com.garlator.nascarheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GPlayActivityTest
{
    private ActivityController<MainWindow> m_controller;
    private MainWindow m_main;

    @Before
    public void launchSignedOut()
    {
        // Both are static and outlive a test, so they are reset before MainWindow is built.
        Games.signIn(null, null);
        GPlayActivity.s_achievementState = null;
        m_controller = Robolectric.buildActivity(MainWindow.class).setup();
        m_main = m_controller.get();
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The next screen MainWindow started for a result; the show calls start theirs from a thread.
    private Intent nextScreen() throws InterruptedException
    {
        // Up to 300 rounds of idling with 10 ms sleeps, about 3 seconds, before giving up.
        for (int i = 0; i < 300; i++)
        {
            idle();
            ShadowActivity.IntentForResult started = shadowOf(m_main).getNextStartedActivityForResult();
            if (started != null)
                return started.intent;
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started");
    }

    // A show call made while signed out opens the sign-in screen; the user picks an account
    // (or not) and the screen's answer comes back as MainWindow's activity result.
    private void answerSignIn(Runnable show, String playerId, int answer) throws InterruptedException
    {
        show.run();
        Intent screen = nextScreen();
        assertEquals(GoogleApiClient.ACTION_SIGN_IN, screen.getAction());
        // A null playerId leaves Games signed out, as when the user backs out; otherwise the name
        // is the id in upper case, so ann shows as ANN.
        if (playerId != null)
            Games.signIn(playerId, playerId.toUpperCase());
        shadowOf(m_main).receiveResult(screen, answer, null);
    }

    /**
     * Signs in through the achievements call with an OK answer, then idles so the connection
     * completes.
     */
    private void signIn(String playerId) throws InterruptedException
    {
        answerSignIn(GPlayActivity::showAchievements, playerId, Activity.RESULT_OK);
        idle();
    }

    @Test
    public void signInSucceedsLogsOutAndCanBeCancelled() throws InterruptedException
    {
        // A signed-out launch gives login state 3. Below it reads 4 right after the OK answer, 1
        // once the looper drains, 0 after logout and 3 again after a cancel.
        assertEquals(3, GPlayActivity.getLoginState());
        assertFalse(GPlayActivity.isAuthorized());

        answerSignIn(GPlayActivity::showAchievements, "ann", Activity.RESULT_OK);
        // runOneTask runs a single posted task, so state 4 can be seen before idle moves it on to
        // 1.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(4, GPlayActivity.getLoginState());
        assertTrue(GPlayActivity.isAuthorized());
        assertEquals("ANN", GPlayActivity.getPlayerName());
        idle();
        assertEquals(1, GPlayActivity.getLoginState());

        GPlayActivity.logout();
        assertEquals(0, GPlayActivity.getLoginState());
        assertFalse(GPlayActivity.isAuthorized());

        // Clearing the flag first shows that the cancel path is what sets it.
        m_main.m_backFromGPlay = false;
        answerSignIn(() -> GPlayActivity.showLeaderboard("laps"), null, Activity.RESULT_CANCELED);
        idle();
        assertEquals(3, GPlayActivity.getLoginState());
        assertTrue(m_main.m_backFromGPlay);
        assertFalse(GPlayActivity.isAuthorized());

        // Signed in elsewhere while the game was away: it connects again when it comes back.
        m_controller.stop();
        Games.signIn("bo", "BO");
        m_controller.start();
        idle();
        assertTrue(GPlayActivity.isAuthorized());
        assertEquals("BO", GPlayActivity.getPlayerName());
    }

    @Test
    public void achievementsCountOnlyThoseUnlockedForThePlayer() throws InterruptedException
    {
        assertEquals(0, GPlayActivity.getNumberOfAchievementsAwarded());
        assertFalse(GPlayActivity.hasAchievement("first-win"));

        signIn("bo");
        // Achievements belong to a player: pole is added as bo and first-win as ann, so loading as
        // ann counts 1 and knows only first-win.
        GPlayActivity.addAchievement("pole");
        Games.signIn("ann", "ANN");
        GPlayActivity.addAchievement("first-win");
        GPlayActivity.loadAchievements();
        idle();
        assertEquals(1, GPlayActivity.getNumberOfAchievementsAwarded());
        assertTrue(GPlayActivity.hasAchievement("first-win"));
        assertFalse(GPlayActivity.hasAchievement("pole"));
        assertFalse(GPlayActivity.hasAchievement("unknown"));

        // Signed out elsewhere: the load fails, and what it answered is not taken as loaded.
        Games.signIn(null, null);
        GPlayActivity.loadAchievements();
        idle();
        // The result is read from s_achievementState, where a failed load leaves AS_failed.
        assertEquals(GPlayActivity.AchievementState.AS_failed, GPlayActivity.s_achievementState);
    }

    @Test
    public void topScoresLoadRankedWithTheirHolders() throws InterruptedException
    {
        // Three players post to laps: cy 900, bo 300, ann 500. Loaded as ann, they rank CY, ANN,
        // BO as 1 to 3, and the player's own rank is 2.
        signIn("ann");
        Games.signIn("cy", "CY");
        GPlayActivity.postLeaderboardScore("laps", 900);
        Games.signIn("bo", "BO");
        GPlayActivity.postLeaderboardScore("laps", 300);
        Games.signIn("ann", "ANN");
        GPlayActivity.postLeaderboardScore("laps", 500);

        // getPageInt only starts the load; the scores count as loaded once the looper runs its
        // answer.
        GPlayActivity.getPageInt("laps");
        assertFalse(GPlayActivity.areScoresLoaded());
        idle();
        assertTrue(GPlayActivity.areScoresLoaded());
        assertEquals(3, GPlayActivity.getLoadedScoreCount());
        String[] names = {"CY", "ANN", "BO"};
        long[] scores = {900, 500, 300};
        for (int i = 0; i < 3; i++)
        {
            assertEquals(i + 1, GPlayActivity.getLoadedScoreRank(i));
            assertEquals(scores[i], GPlayActivity.getLoadedScoreData(i));
            assertEquals(names[i], GPlayActivity.getLoadedScorePlayerName(i));
        }
        assertEquals(2, GPlayActivity.getPlayerRank());
        // Index 3 is past the three loaded scores, so rank and score read 0 and the name UNKNOWN.
        assertEquals(0, GPlayActivity.getLoadedScoreRank(3));
        assertEquals(0, GPlayActivity.getLoadedScoreData(3));
        assertEquals("UNKNOWN", GPlayActivity.getLoadedScorePlayerName(3));

        // With no player id from sign-in, the page still loads.
        GPlayActivity.m_playerID = null;
        GPlayActivity.getPageInt("laps");
        idle();
        assertTrue(GPlayActivity.areScoresLoaded());
        assertEquals("CY", GPlayActivity.getLoadedScorePlayerName(0));
    }

    @Test
    public void screensOpenForResultWhenSignedIn() throws InterruptedException
    {
        signIn("ann");
        // Once signed in, the calls open the Play Games screens instead of sign-in: the
        // leaderboard with its id in the extra, then achievements.
        GPlayActivity.showLeaderboard("laps");
        Intent board = nextScreen();
        assertEquals(Leaderboards.ACTION_SHOW, board.getAction());
        assertEquals("laps", board.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        GPlayActivity.showAchievements();
        assertEquals(Achievements.ACTION_SHOW, nextScreen().getAction());
    }
}
