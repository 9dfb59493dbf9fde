/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the
 * boards a metadata load answered. The code only keeps it.
 */
package com.google.android.gms.games.leaderboard;

import java.util.List;

public final class LeaderboardBuffer
{
    private final List<String> m_leaderboardIds;

    LeaderboardBuffer(List<String> leaderboardIds)
    {
        m_leaderboardIds = leaderboardIds;
    }
}
