/*
 * Stand-in for the Facebook SDK's access token (see com.facebook.FacebookGraph for why): the
 * user it was granted for and its permissions. The current token is kept, as the SDK caches it on
 * the device, for the Application in memory.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken
{
    private final String m_userId;
    private final Set<String> m_permissions;

    /**
     * The SDK's constructor also needs the token string, app id and dates.
     */
    public AccessToken(String userId, Collection<String> permissions)
    {
        m_userId = userId;
        m_permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken()
    {
        return FacebookGraph.current().m_token;
    }

    /** A token for another user, or none, drops the profile of the one before. */
    public static void setCurrentAccessToken(AccessToken token)
    {
        FacebookGraph g = FacebookGraph.current();
        if (token == null || g.m_token == null || !token.m_userId.equals(g.m_token.m_userId))
        {
            g.m_profile = null;
        }
        g.m_token = token;
    }

    public String getUserId()
    {
        return m_userId;
    }

    public Set<String> getPermissions()
    {
        return m_permissions;
    }

    @Override
    public String toString()
    {
        return "{AccessToken user:" + m_userId + " permissions:" + m_permissions + "}";
    }
}
