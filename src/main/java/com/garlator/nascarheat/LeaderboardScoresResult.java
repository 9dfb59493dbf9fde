/*
 * Takes a loaded page of top leaderboard scores and copies it into GPlayActivity's static Page,
 * which the getLoadedScore getters read by index. It also sets the current player's rank when
 * their ID appears among the scores. The page is replaced on every result and m_scoresLoaded is
 * set true at the end, even after a failure, so pollers stop waiting and then see an empty page.
 */
package com.garlator.nascarheat;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.Vector;

class LeaderboardScoresResult implements ResultCallback<Leaderboards.LoadScoresResult> {
    @Override
    public void onResult(Leaderboards.LoadScoresResult result) {
        GPlayActivity.m_scores = new Page();
        // After a failure, entries stays null; the count of zero makes the getters return defaults
        // before indexing it.
        GPlayActivity.m_scores.numEntries = 0;
        if (!result.getStatus().isSuccess()) {
            Log.i("GPlay:LeaderboardScoresResult", "Error loading Leaderboard Scores:" + result.getStatus());
        } else {
            LeaderboardScoreBuffer buffer = result.getScores();
            int numEntries = buffer.getCount();
            GPlayActivity.m_scores.entries = new Vector(numEntries);
            Log.i("GPlay:LeaderboardScoresResult", "Leaderboard Scores loaded: " + numEntries);

            GPlayActivity.m_scores.numEntries = numEntries;
            for (LeaderboardScore curScore : buffer) {
                Log.i("GPlay:LeaderboardScoresResult", "[onLGSL] name:" + GPlayActivity.m_playerName + " holder:" + curScore.getScoreHolder().getPlayerId());
                // m_playerID may never have been set, for example when the current player was null
                // at sign-in.
                if (curScore.getScoreHolder().getPlayerId().equals(GPlayActivity.m_playerID)) {
                    // The API gives the rank as a long; it is narrowed to int here and in the
                    // entry.
                    GPlayActivity.m_playerRank = (int) curScore.getRank();
                    Log.i("GPlay:LeaderboardScoresResult", "[onLGSL] Updating players rank:" + GPlayActivity.m_playerRank);
                }

                Entry entry = new Entry();
                entry.rank = (int) curScore.getRank();
                entry.data = curScore.getRawScore();
                entry.playerName = curScore.getScoreHolder().getDisplayName();
                GPlayActivity.m_scores.entries.add(entry);
            }
            // Released after copying, since each Entry keeps only a plain int, long and String.
            buffer.release();
        }
        GPlayActivity.m_scoresLoaded = true;
    }
}
