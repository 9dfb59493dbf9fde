/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the
 * entry points, and the account signed in on this device. No sign-in screen runs here: the
 * account the user would pick on it is a test's own call to signIn.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games
{
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Players Players = new Players();

    static Player s_player;

    private Games()
    {
    }

    /** Signs the device in to the given account (a test's own call); a null id signs it out. */
    public static void signIn(String playerId, String displayName)
    {
        s_player = playerId == null ? null : new Player(playerId, displayName);
    }

    public static boolean isSignedIn()
    {
        return s_player != null;
    }

    /**
     * The client is ignored, while the library's signOut answers through a PendingResult.
     */
    public static void signOut(GoogleApiClient client)
    {
        s_player = null;
    }
}
