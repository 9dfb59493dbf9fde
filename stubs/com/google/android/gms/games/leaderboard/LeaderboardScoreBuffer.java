/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the rows
 * one score load answered, best first.
 */
package com.google.android.gms.games.leaderboard;

import java.util.Iterator;
import java.util.List;

public final class LeaderboardScoreBuffer implements Iterable<LeaderboardScore>
{
    private final List<LeaderboardScore> m_scores;

    LeaderboardScoreBuffer(List<LeaderboardScore> scores)
    {
        m_scores = scores;
    }

    public int getCount()
    {
        return m_scores.size();
    }

    /** Drops the rows; the buffer is empty from then on. */
    public void release()
    {
        m_scores.clear();
    }

    @Override
    public Iterator<LeaderboardScore> iterator()
    {
        return m_scores.iterator();
    }
}
