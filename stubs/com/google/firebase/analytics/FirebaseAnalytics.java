/*
 * Stand-in for Firebase's analytics client (see com.google.firebase.FirebaseApp for why): the
 * events and user properties are recorded in memory, one record for each Application, where a
 * test's own call reads them (the real client sends them to a server).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics
{
    private static FirebaseAnalytics s_instance;
    private final Context m_context;
    private final List<String> m_eventNames = new ArrayList<>();
    private final List<Bundle> m_eventParams = new ArrayList<>();
    private final Map<String, String> m_userProperties = new HashMap<>();

    private FirebaseAnalytics(Context context)
    {
        m_context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        Context app = context.getApplicationContext();
        if (s_instance == null || s_instance.m_context != app)
        {
            s_instance = new FirebaseAnalytics(app);
        }
        return s_instance;
    }

    public synchronized void logEvent(String name, Bundle params)
    {
        // Any name is recorded, while the library checks event names against its length and
        // character rules.
        m_eventNames.add(name);
        m_eventParams.add(params == null ? new Bundle() : new Bundle(params));
    }

    public synchronized void setUserProperty(String name, String value)
    {
        m_userProperties.put(name, value);
    }

    /** The parameters of each event logged under this name, oldest first. */
    public synchronized List<Bundle> getEvents(String name)
    {
        List<Bundle> events = new ArrayList<>();
        for (int i = 0; i < m_eventNames.size(); i++)
        {
            if (m_eventNames.get(i).equals(name)) events.add(m_eventParams.get(i));
        }
        return events;
    }

    public synchronized String getUserProperty(String name)
    {
        return m_userProperties.get(name);
    }
}
