/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): one
 * achievement and its state for the signed-in player.
 */
package com.google.android.gms.games.achievement;

public final class Achievement
{
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String m_achievementId;
    private final int m_state;

    Achievement(String achievementId, int state)
    {
        m_achievementId = achievementId;
        m_state = state;
    }

    public String getAchievementId()
    {
        return m_achievementId;
    }

    public int getState()
    {
        return m_state;
    }
}
