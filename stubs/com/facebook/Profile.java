/*
 * Stand-in for the Facebook SDK's profile of the logged-in user (see com.facebook.FacebookGraph
 * for why). The graph is in memory, so fetching the profile completes at once.
 */
package com.facebook;

public class Profile
{
    private final String m_id;
    private final String m_firstName;
    private final String m_lastName;
    private final String m_name;

    Profile(String id, String firstName, String lastName, String name)
    {
        m_id = id;
        m_firstName = firstName;
        m_lastName = lastName;
        m_name = name;
    }

    public static Profile getCurrentProfile()
    {
        return FacebookGraph.current().m_profile;
    }

    /** Reads the current token's user from the graph; without a token there is no profile. */
    public static void fetchProfileForCurrentAccessToken()
    {
        FacebookGraph g = FacebookGraph.current();
        g.m_profile = g.m_token == null ? null : g.profileOf(g.m_token.getUserId());
    }

    public String getName()
    {
        return m_name;
    }

    public String getFirstName()
    {
        return m_firstName;
    }

    public String getLastName()
    {
        return m_lastName;
    }

    @Override
    public String toString()
    {
        return "{Profile id:" + m_id + " name:" + m_name + "}";
    }
}
