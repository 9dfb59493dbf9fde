/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the
 * achievements one load answered.
 */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement>
{
    private final List<Achievement> m_achievements;

    AchievementBuffer(List<Achievement> achievements)
    {
        m_achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator()
    {
        return m_achievements.iterator();
    }
}
