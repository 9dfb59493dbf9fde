/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the
 * leaderboards service, in memory. A board keeps each player's best score (higher is better),
 * posted by the signed-in player of a connected client. Scores carry no date, so every time span
 * reads the whole board; only the public collection exists.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards
{
    /** Action of the leaderboard screen; the board's id is the extra EXTRA_LEADERBOARD_ID. */
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public static final class LoadScoresResult implements Result
    {
        private final Status m_status;
        private final LeaderboardScoreBuffer m_scores;

        LoadScoresResult(Status status, LeaderboardScoreBuffer scores)
        {
            m_status = status;
            m_scores = scores;
        }

        @Override
        public Status getStatus()
        {
            return m_status;
        }

        public LeaderboardScoreBuffer getScores()
        {
            return m_scores;
        }
    }

    public static final class LeaderboardMetadataResult implements Result
    {
        private final Status m_status;
        private final LeaderboardBuffer m_leaderboards;

        LeaderboardMetadataResult(Status status, LeaderboardBuffer leaderboards)
        {
            m_status = status;
            m_leaderboards = leaderboards;
        }

        @Override
        public Status getStatus()
        {
            return m_status;
        }

        public LeaderboardBuffer getLeaderboards()
        {
            return m_leaderboards;
        }
    }

    // Board id -> player id -> best score, players in the order they first posted.
    private final Map<String, Map<String, Long>> m_boards = new LinkedHashMap<>();
    private final Map<String, Player> m_holders = new HashMap<>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score)
    {
        Player player = Games.Players.getCurrentPlayer(client);
        if (player == null)
            return;
        Map<String, Long> board = m_boards.get(leaderboardId);
        if (board == null)
        {
            board = new LinkedHashMap<>();
            m_boards.put(leaderboardId, board);
        }
        Long best = board.get(player.getPlayerId());
        if (best == null || score > best)
            board.put(player.getPlayerId(), score);
        m_holders.put(player.getPlayerId(), player);
    }

    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId,
                                                         int span, int leaderboardCollection,
                                                         int maxResults)
    {
        Player player = Games.Players.getCurrentPlayer(client);
        List<LeaderboardScore> scores = new ArrayList<>();
        Map<String, Long> board = m_boards.get(leaderboardId);
        if (player != null && board != null)
        {
            // A stable sort: of equal scores, the first posted stays ahead.
            List<Map.Entry<String, Long>> ranked = new ArrayList<>(board.entrySet());
            Collections.sort(ranked, (a, b) -> Long.compare(b.getValue(), a.getValue()));
            // maxResults is not held to the library's range of 1 to 25; zero or less simply gives
            // no rows.
            for (int i = 0; i < ranked.size() && i < maxResults; i++)
            {
                Map.Entry<String, Long> row = ranked.get(i);
                scores.add(new LeaderboardScore(i + 1, row.getValue(), m_holders.get(row.getKey())));
            }
        }
        return new PendingResult<>(new LoadScoresResult(status(player), new LeaderboardScoreBuffer(scores)));
    }

    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client,
                                                                            boolean forceReload)
    {
        Player player = Games.Players.getCurrentPlayer(client);
        // The buffer is always empty and forceReload is ignored, while the library's answer lists
        // each board's metadata.
        LeaderboardBuffer boards = new LeaderboardBuffer();
        return new PendingResult<>(new LeaderboardMetadataResult(status(player), boards));
    }

    /** The board's screen, for the host activity to start for a result. */
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
    {
        return new Intent(ACTION_SHOW).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    private static Status status(Player player)
    {
        return new Status(player != null ? Status.SUCCESS : Status.SIGN_IN_REQUIRED);
    }
}
