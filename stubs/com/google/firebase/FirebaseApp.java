/*
 * Stand-in for the Firebase client libraries (app, anonymous auth, realtime database, remote
 * config, storage, analytics, messaging): Firebase is a server that can't be had here, and its
 * libraries are not served. The stand-in keeps only the members the game calls and keeps the
 * server's state in memory, for one app. A new Application (a new process; under Robolectric,
 * each test) starts with a fresh app and so with fresh state.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp
{
    private static FirebaseApp s_app;
    private final Context m_context;

    private FirebaseApp(Context context)
    {
        m_context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context)
    {
        Context app = context.getApplicationContext();
        if (s_app == null || s_app.m_context != app)
        {
            s_app = new FirebaseApp(app);
        }
        return s_app;
    }

    public static synchronized List<FirebaseApp> getApps(Context context)
    {
        List<FirebaseApp> apps = new ArrayList<>();
        if (s_app != null && s_app.m_context == context.getApplicationContext())
        {
            apps.add(s_app);
        }
        return apps;
    }

    /** The app the other Firebase stand-ins keep their state under; none before initializeApp. */
    public static synchronized FirebaseApp getInstance()
    {
        if (s_app == null)
        {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return s_app;
    }
}
