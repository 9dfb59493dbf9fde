/*
 * Stand-in for Firebase's signed-in user (see FirebaseAuth): an anonymous user, who has no name
 * and no e-mail address.
 */
package com.google.firebase.auth;

public class FirebaseUser
{
    private final String m_uid;

    FirebaseUser(String uid)
    {
        m_uid = uid;
    }

    public String getUid()
    {
        return m_uid;
    }

    public String getDisplayName()
    {
        return null;
    }

    public String getEmail()
    {
        return null;
    }

    public boolean isAnonymous()
    {
        return true;
    }
}
