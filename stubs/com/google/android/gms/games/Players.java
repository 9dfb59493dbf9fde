/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the
 * signed-in player, as a connected client sees it.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players
{
    Players()
    {
    }

    /** The device's account, or null while the client is not connected. */
    public Player getCurrentPlayer(GoogleApiClient client)
    {
        return client.isConnected() ? Games.s_player : null;
    }
}
