/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): the
 * achievements service, in memory. Unlocks count for the signed-in player of a connected client;
 * a load lists every achievement anyone has unlocked, unlocked or only revealed for that player.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Achievements
{
    /** Action of the achievements screen. */
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public static final class LoadAchievementsResult implements Result
    {
        private final Status m_status;
        private final AchievementBuffer m_achievements;

        LoadAchievementsResult(Status status, AchievementBuffer achievements)
        {
            m_status = status;
            m_achievements = achievements;
        }

        @Override
        public Status getStatus()
        {
            return m_status;
        }

        public AchievementBuffer getAchievements()
        {
            return m_achievements;
        }
    }

    private final Set<String> m_ids = new LinkedHashSet<>();
    private final Map<String, Set<String>> m_unlockedByPlayer = new HashMap<>();

    public void unlock(GoogleApiClient client, String id)
    {
        Player player = Games.Players.getCurrentPlayer(client);
        if (player == null)
            return;
        m_ids.add(id);
        unlocked(player).add(id);
    }

    /**
     * forceReload is ignored, since nothing is cached here and every load reads the current state.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
    {
        Player player = Games.Players.getCurrentPlayer(client);
        List<Achievement> achievements = new ArrayList<>();
        if (player != null)
        {
            for (String id : m_ids)
                achievements.add(new Achievement(id, unlocked(player).contains(id)
                    ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
        }
        Status status = new Status(player != null ? Status.SUCCESS : Status.SIGN_IN_REQUIRED);
        return new PendingResult<>(new LoadAchievementsResult(status, new AchievementBuffer(achievements)));
    }

    /** The achievements screen, for the host activity to start for a result. */
    public Intent getAchievementsIntent(GoogleApiClient client)
    {
        return new Intent(ACTION_SHOW);
    }

    private Set<String> unlocked(Player player)
    {
        Set<String> ids = m_unlockedByPlayer.get(player.getPlayerId());
        if (ids == null)
        {
            ids = new HashSet<>();
            m_unlockedByPlayer.put(player.getPlayerId(), ids);
        }
        return ids;
    }
}
