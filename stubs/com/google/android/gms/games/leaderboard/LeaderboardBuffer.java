/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the
 * result of a metadata load, which the code only keeps.
 */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardBuffer
{
}
