/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): a player's
 * account.
 */
package com.google.android.gms.games;

public final class Player
{
    private final String m_playerId;
    private final String m_displayName;

    Player(String playerId, String displayName)
    {
        m_playerId = playerId;
        m_displayName = displayName;
    }

    public String getPlayerId()
    {
        return m_playerId;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }
}
