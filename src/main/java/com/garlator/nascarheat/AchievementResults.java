/*
 * Handles the result of an achievement load. On failure it marks the shared state AS_failed and
 * returns. On success it logs each achievement, stores the buffer in GPlayActivity and marks it
 * AS_loaded, which hasAchievement and getNumberOfAchievementsAwarded require before reading the
 * buffer.
 */
package com.garlator.nascarheat;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

class AchievementResults implements ResultCallback<Achievements.LoadAchievementsResult> {
  @Override
  public void onResult(Achievements.LoadAchievementsResult results) {
    if (!results.getStatus().isSuccess()) {
      Log.i("GPlay:AchievementResults", "Error loading achievements:" + results.getStatus());
      GPlayActivity.s_achievementState = GPlayActivity.AchievementState.AS_failed;
      return;
    }
    for (Achievement ach : results.getAchievements()) {
      Log.i("GPlay:AchievementResults", "ACHIEVE: " + ach.getAchievementId() + ":" + ach.getState());
    }
    GPlayActivity.s_achBuffer = results.getAchievements();
    GPlayActivity.s_achievementState = GPlayActivity.AchievementState.AS_loaded;

    // Replaces the login state of 4 set at sign-in, so a successful load always leaves it at 1.
    GPlayActivity.m_loginState = 1;
  }
}
