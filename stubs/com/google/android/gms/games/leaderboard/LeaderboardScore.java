/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): one row
 * of a loaded board.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore
{
    private final long m_rank;
    private final long m_rawScore;
    private final Player m_scoreHolder;

    LeaderboardScore(long rank, long rawScore, Player scoreHolder)
    {
        m_rank = rank;
        m_rawScore = rawScore;
        m_scoreHolder = scoreHolder;
    }

    public long getRank()
    {
        return m_rank;
    }

    public long getRawScore()
    {
        return m_rawScore;
    }

    public Player getScoreHolder()
    {
        return m_scoreHolder;
    }
}
