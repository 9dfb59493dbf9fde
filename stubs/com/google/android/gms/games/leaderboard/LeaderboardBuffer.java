/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the
 * result of a metadata load, which the code keeps until the next one.
 */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardBuffer
{
    /** Nothing to free: the metadata is in memory. */
    public void release()
    {
    }
}
