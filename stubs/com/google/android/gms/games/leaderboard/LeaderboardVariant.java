/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the time
 * spans a board is read over.
 */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant
{
    public static final int TIME_SPAN_ALL_TIME = 2;

    private LeaderboardVariant()
    {
    }
}
