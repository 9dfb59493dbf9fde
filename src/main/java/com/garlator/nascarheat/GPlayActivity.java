/*
 * Connects the game to Google Play Games through static methods. A GameHelper built in onCreate
 * signs the player in; its success listener then starts asynchronous loads of achievements and
 * leaderboard metadata. Results are cached in static fields shared with AchievementResults and
 * LeaderboardScoresResult, which fill them when results arrive, so callers poll
 * s_achievementState, getLoginState or areScoresLoaded before reading. If MainWindow.s_activity is
 * null during onCreate, no helper is built, and methods that find m_helper null return without
 * acting. The lifecycle methods forward to the helper.
 */
package com.garlator.nascarheat;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class GPlayActivity {
  /**
   * Static, so a later onCreate replaces it; every Games API call below reads its client.
   */
  private static GameHelper m_helper;
  /**
   * Most recent instance to run onCreate; the static getters treat null as not started and return
   * defaults.
   */
  private static GPlayActivity s_gplayActivity;
  private final static String LOG_TAG = "GPlay";

  /**
   * Request codes attached to the achievements and leaderboard screens launched through
   * MainWindow.s_activity.
   */
  private final static int REQUEST_ACHIEVEMENTS = 9898;
  private final static int REQUEST_LEADERBOARD = 9899;

  public static String m_playerName;
  public static String m_playerID;
  /**
   * Updated only when a loaded page of top scores contains the current player's ID; otherwise it
   * keeps its old value, 0 at first.
   */
  public static int m_playerRank;
  /**
   * Replaced by a new Page on every score result, empty after a failure, so it is null only before
   * the first result arrives.
   */
  public static Page m_scores;
  static boolean m_scoresLoaded;
  /**
   * Values assigned: 0 at creation and logout, 2 once sign-in starts, 3 on failure, 4 on success,
   * then 1 when AchievementResults gets a successful load.
   */
  public static int m_loginState;
  public static AchievementBuffer s_achBuffer;
  public static LeaderboardBuffer s_lbBuffer;

  /**
   * AS_unknown is never assigned; before any load the field is null, which the checks below treat
   * like any other non-loaded state.
   */
  public enum AchievementState {
    AS_unknown,
    AS_loading,
    AS_failed,
    AS_loaded
  }

  public static AchievementState s_achievementState;

  public boolean m_isAuthorized;
  private boolean m_loginFailed;

  private boolean m_cancelled;

  private View m_signInButton;

  /**
   * @return The current authorized state
   */
  public static boolean isAuthorized() {
    return s_gplayActivity != null && s_gplayActivity.m_isAuthorized;
  }

  /**
   * @return The current login state
   */
  public static int getLoginState() {
    // The login state is static, but it reads as 0 until an instance has run onCreate.
    return s_gplayActivity != null ? m_loginState : 0;
  }

  /** Log out of the Game Services account */
  public static void logout() {
    if (s_gplayActivity == null || m_helper == null) {
      Log.i(LOG_TAG, "[logout] No activity active");
      return;
    }
    Log.i(LOG_TAG, "[logout] Logging out...");
    // The flags are cleared here, right after the call, rather than in any callback.
    m_helper.signOut();
    s_gplayActivity.m_isAuthorized = false;
    m_loginState = 0;
  }

  public static String getPlayerName() {
    return s_gplayActivity != null ? m_playerName : "UNKNOWN";
  }

  public static int getPlayerRank() {
    return s_gplayActivity != null ? m_playerRank : 0;
  }

  public static void loadAchievements() {
    if (m_helper == null) return;
    // Both guards return silently and leave s_achievementState as it was.
    if (!isAuthorized()) return;
    // Set before the callback is attached, so a result that arrives first is not overwritten.
    s_achievementState = AchievementState.AS_loading;
    PendingResult<Achievements.LoadAchievementsResult> result =
        Games.Achievements.load(m_helper.getApiClient(), false);
    result.setResultCallback(new AchievementResults());
  }

  public static int getNumberOfAchievementsAwarded() {
    int numAwarded = 0;
    // With three achievements of which two are unlocked, this returns 2; in any state other than
    // AS_loaded it returns 0.
    if (s_achievementState == AchievementState.AS_loaded) {
      for (Achievement curAch : s_achBuffer) {
        if (curAch.getState() == Achievement.STATE_UNLOCKED) {
          numAwarded++;
        }
      }
    } else Log.i(LOG_TAG, "Achievements not available:" + s_achievementState);
    Log.i(LOG_TAG, "Achievement Awarded:" + numAwarded);
    return numAwarded;
  }

  public static boolean hasAchievement(String ach) {
    if (s_achievementState == AchievementState.AS_loaded) {
      for (Achievement curAch : s_achBuffer) {
        // Stops at the first matching ID, so a locked match gives false; an ID not in the buffer
        // also gives false.
        if (ach.equals(curAch.getAchievementId())) {
          return curAch.getState() == Achievement.STATE_UNLOCKED;
        }
      }
      Log.i(LOG_TAG, "Unable to find achievement:" + ach);
    } else {
      Log.i(LOG_TAG, "Achievements not available:" + s_achievementState);
    }
    return false;
  }

  public static void addAchievement(String ach) {
    // The unlock is not tracked and s_achBuffer is not updated, so hasAchievement reports the old
    // state until achievements are loaded again.
    if (m_helper != null) Games.Achievements.unlock(m_helper.getApiClient(), ach);
  }

  public static void showLeaderboard(String id) {
    Log.i(LOG_TAG, "showLeaderboard:" + id);
    // When not signed in, this starts a sign-in instead of showing the board, so the caller has to
    // call again once sign-in succeeds.
    if (isAuthorized() && m_helper != null) {
      // create a new thread to show the leaderboard
      new Thread(
              new Runnable() {
                @Override
                public void run() {
                  Intent leaderboardIntent =
                      Games.Leaderboards.getLeaderboardIntent(m_helper.getApiClient(), id);
                  if (leaderboardIntent == null) {
                    Log.i(LOG_TAG, "showLeaderboard: Missing intent for id:" + id);
                  } else {
                    try {
                      // Runs on the new thread; any exception from the launch is logged and
                      // dropped.
                      MainWindow.s_activity.startActivityForResult(
                          leaderboardIntent, REQUEST_LEADERBOARD);
                    } catch (Exception e) {
                      Log.i(LOG_TAG, "showLeaderboard: Exception:" + e);
                    }
                  }
                }
              })
          .start();
    } else {
      // otherwise, start user sign-in
      Log.i(LOG_TAG, "showLeaderboard: Not Authorized");
      if (m_helper != null) m_helper.beginUserInitiatedSignIn();
    }
  }

  public static void postLeaderboardScore(String id, long score) {
    if (s_gplayActivity == null || m_helper == null) {
      Log.e(LOG_TAG, "[postLeaderboardScore] Missing activity!");
      return;
    }
    // Submitted without a result callback, so the caller never learns whether it succeeded.
    Games.Leaderboards.submitScore(m_helper.getApiClient(), id, score);
  }

  public static boolean areScoresLoaded() {
    // Cleared by getPageInt and set by LeaderboardScoresResult after both success and failure.
    return m_scoresLoaded;
  }

  public static void getPageInt(final String id) {
    if (m_helper == null) return;
    // m_scores still holds the previous page until the new result replaces it, so the getters read
    // stale data while this is false.
    m_scoresLoaded = false;
    // Asks for up to 25 all-time top scores; the callback fills m_scores.
    Games.Leaderboards.loadTopScores(
        m_helper.getApiClient(), id, LeaderboardVariant.TIME_SPAN_ALL_TIME, 0, 25)
        .setResultCallback(new LeaderboardScoresResult());
  }

  public static int getLoadedScoreCount() {
    if (m_scores == null) {
      Log.e(LOG_TAG, "MISSING scores!");
      return 0;
    }
    // Returns 0 both when no page has arrived and when the last load failed.
    return m_scores.numEntries;
  }

  public static int getLoadedScoreRank(int idx) {
    if (m_scores == null) {
      Log.e(LOG_TAG, "[getLoadedScoreRank] MISSING scores!");
      return 0;
    }
    // Only the upper bound is checked, so callers must keep idx from 0 to getLoadedScoreCount()
    // minus 1.
    if (idx >= m_scores.numEntries) {
      Log.e(
          LOG_TAG,
          "[getLoadedScoreRank] Entry index out of bounds.  idx:"
              + idx
              + " available:"
              + m_scores.numEntries);
      return 0;
    }
    // entries is a raw Vector, so each element is cast back to Entry.
    return ((Entry) m_scores.entries.elementAt(idx)).rank;
  }

  public static long getLoadedScoreData(int idx) {
    if (m_scores == null) {
      Log.e(LOG_TAG, "[getLoadedScoreData] MISSING scores!");
      return 0;
    }
    if (idx >= m_scores.numEntries) {
      Log.e(
          LOG_TAG,
          "[getLoadedScoreData] Entry index out of bounds.  idx:"
              + idx
              + " available:"
              + m_scores.numEntries);
      return 0;
    }
    return ((Entry) m_scores.entries.elementAt(idx)).data;
  }

  public static String getLoadedScorePlayerName(int idx) {
    if (m_scores == null) {
      Log.e(LOG_TAG, "[getLoadedScorePlayerName] MISSING scores!");
      return "UNKNOWN";
    }
    if (idx >= m_scores.numEntries) {
      Log.e(
          LOG_TAG,
          "[getLoadedScorePlayerName] Entry index out of bounds.  idx:"
              + idx
              + " available:"
              + m_scores.numEntries);
      return "UNKNOWN";
    }
    return ((Entry) m_scores.entries.elementAt(idx)).playerName;
  }

  public static void showAchievements() {
    Log.i(LOG_TAG, "showAchievements:");
    if (isAuthorized() && m_helper != null) {
      // create a new thread to show the achievements
      new Thread(
              new Runnable() {
                @Override
                public void run() {
                  Intent achIntent =
                      Games.Achievements.getAchievementsIntent(m_helper.getApiClient());
                  if (achIntent == null) {
                    Log.i(LOG_TAG, "[GPlayActivity:showAchievement] Missing intent");
                  } else {
                    try {
                      MainWindow.s_activity.startActivityForResult(achIntent, REQUEST_ACHIEVEMENTS);
                    } catch (Exception e) {
                      Log.i(LOG_TAG, "[GPlayActivity:showAchievement] Exception:" + e);
                    }
                  }
                }
              })
          .start();
    } else {
      // otherwise, start user sign-in
      Log.i(LOG_TAG, "[GPlayActivity:showAchievement] Not Authorized");
      if (m_helper != null) m_helper.beginUserInitiatedSignIn();
    }
  }

  public void onCreate() {
    Log.i(LOG_TAG, "onCreate:Call");
    // Set before the MainWindow check, so the static getters stop returning defaults even when no
    // helper can be built.
    s_gplayActivity = this;

    m_isAuthorized = false;
    m_loginFailed = false;
    m_loginState = 0;

    if (MainWindow.s_activity == null) {
      Log.i(LOG_TAG, "MainWindow activity null in onCreate");
      return;
    }

    // Create the Google Api Client helper
    m_helper =
        new GameHelper(
            MainWindow.s_activity, 1);
    m_helper.enableDebugLog(true, "GPlayActivity");

    // Both callbacks update the instance flags and the shared statics, then set MainWindow's
    // m_backFromGPlay flag.
    GameHelper.GameHelperListener listener =
        new GameHelper.GameHelperListener() {
          @Override
          public void onSignInFailed() {
            Log.i(LOG_TAG, "SIGN IN FAILED");
            m_isAuthorized = false;
            m_loginFailed = true;
            m_loginState = 3;
            if (MainWindow.s_activity != null) {
              MainWindow.s_activity.m_backFromGPlay = true;
            } else Log.i(LOG_TAG, "MainWindow.s_activity - NULL");
          }

          @Override
          public void onSignInSucceeded() {
            // handle sign-in success
            Log.i(LOG_TAG, "SIGN IN");
            Log.i(LOG_TAG, "sign in success");
            // On a null player m_playerID stays unchanged, possibly null.
            Player p = Games.Players.getCurrentPlayer(m_helper.getApiClient());
            if (p == null) {
              Log.w(LOG_TAG, "Error: GamesClient.getCurrentPlayer() is NULL!");
              m_playerName = "???";
            } else {
              m_playerID = p.getPlayerId();
              m_playerName = p.getDisplayName();
            }
            Log.i(LOG_TAG, "[onSignInSucceded] Player Name:" + m_playerName);
            m_isAuthorized = true;
            m_loginFailed = false;
            // This value lasts only until AchievementResults sets 1.
            m_loginState = 4;

            // load the achievement buffer
            s_achievementState = GPlayActivity.AchievementState.AS_loading;
            // true forces a fresh load; the result goes to the same callback that loadAchievements
            // uses.
            Games.Achievements.load(m_helper.getApiClient(), true)
                .setResultCallback(new AchievementResults());

            // load the metadata for the leaderboard
            Games.Leaderboards.loadLeaderboardMetadata(m_helper.getApiClient(), true)
                .setResultCallback(new LeaderboardMetaResults());

            if (MainWindow.s_activity != null) {
              MainWindow.s_activity.m_backFromGPlay = true;
            } else Log.i(LOG_TAG, "MainWindow.s_activity - NULL");
          }
        };
    // The listener is registered before onStart, so it is in place when the helper reports the
    // sign-in outcome.
    m_helper.setup(listener);
    m_helper.onStart(MainWindow.s_activity);
    // Set after onStart returns; the listener later moves it to 3 or 4.
    m_loginState = 2;
  }

  public void onActivityResult(
      int activitySourceCode, int activityResultCode, Intent dataFromActivity) {
    if (m_helper != null) {
      // Forwards every result, whatever its request code.
      m_helper.onActivityResult(activitySourceCode, activityResultCode, dataFromActivity);
    }
  }

  public void onStart() {
    Log.i(LOG_TAG, "onStart:Call");
    // Needs both the helper and the main activity, because the helper is started again against
    // MainWindow.s_activity.
    if (m_helper != null && MainWindow.s_activity != null) m_helper.onStart(MainWindow.s_activity);
  }

  public void onStop() {
    Log.i(LOG_TAG, "onStop:Call");
    if (m_helper != null) m_helper.onStop();
  }

  /**
   * An inner class, not static, created only inside the sign-in listener; it replaces s_lbBuffer
   * only when loading the metadata succeeds.
   */
  class LeaderboardMetaResults
      implements ResultCallback<Leaderboards.LeaderboardMetadataResult> {
    @Override
    public void onResult(Leaderboards.LeaderboardMetadataResult result) {
      if (result.getStatus().isSuccess()) {
        Log.i(LOG_TAG, "Leaderboard metadata loaded");
        // Kept only on success, releasing the one it replaces; a failure leaves any earlier buffer
        // in place.
        if (s_lbBuffer != null) s_lbBuffer.release();
        s_lbBuffer = result.getLeaderboards();
      } else Log.i(LOG_TAG, "Error loading leaderboard metadata:" + result.getStatus());
    }
  }
}
