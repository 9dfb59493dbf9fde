/*
 * Stand-in for Firebase's instance id client, which hands out the token that push messages reach
 * this install by (see com.google.firebase.FirebaseApp for why). The token is made once for each
 * app.
 */
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId s_instance;
    private final FirebaseApp m_app;
    private final String m_token = UUID.randomUUID().toString();

    private FirebaseInstanceId(FirebaseApp app)
    {
        m_app = app;
    }

    public static synchronized FirebaseInstanceId getInstance()
    {
        FirebaseApp app = FirebaseApp.getInstance();
        if (s_instance == null || s_instance.m_app != app)
        {
            s_instance = new FirebaseInstanceId(app);
        }
        return s_instance;
    }

    public String getToken()
    {
        // This token is never null, unlike Firebase's before its token is ready.
        return m_token;
    }
}
