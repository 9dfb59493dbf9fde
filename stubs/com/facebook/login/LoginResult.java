/*
 * Stand-in for the Facebook SDK's login result (see com.facebook.FacebookGraph for why).
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Lacks the SDK's granted and denied permission getters.
 */
public class LoginResult
{
    private final AccessToken m_token;
    private final Set<String> m_granted;
    private final Set<String> m_denied;

    LoginResult(AccessToken token, Set<String> granted, Set<String> denied)
    {
        m_token = token;
        m_granted = granted;
        m_denied = denied;
    }

    public AccessToken getAccessToken()
    {
        return m_token;
    }

    @Override
    public String toString()
    {
        return "{LoginResult token:" + m_token + " granted:" + m_granted + " denied:" + m_denied + "}";
    }
}
