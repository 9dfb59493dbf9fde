/*
 * Stand-in for Firebase's remote config client (see com.google.firebase.FirebaseApp for why).
 * Values are kept as strings: the activated values over the defaults. A fetch brings what was
 * last published; with no server here, only a test's own call to publish publishes.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig
{
    private static FirebaseRemoteConfig s_instance;
    private final FirebaseApp m_app;
    private final Map<String, String> m_defaults = new HashMap<>();
    private final Map<String, String> m_published = new HashMap<>();
    private Map<String, String> m_fetched = new HashMap<>();
    private Map<String, String> m_active = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app)
    {
        m_app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance()
    {
        FirebaseApp app = FirebaseApp.getInstance();
        if (s_instance == null || s_instance.m_app != app)
        {
            s_instance = new FirebaseRemoteConfig(app);
        }
        return s_instance;
    }

    /** Replaces the defaults. */
    public void setDefaultsAsync(Map<String, Object> defaults)
    {
        m_defaults.clear();
        putStrings(m_defaults, defaults);
    }

    /** Publishes values, as the project's console would. */
    public void publish(Map<String, Object> values)
    {
        m_published.clear();
        putStrings(m_published, values);
    }

    public Task<Void> fetch(long cacheExpirationSeconds)
    {
        // cacheExpirationSeconds is ignored, so every fetch takes the last published values;
        // Firebase reuses a cached fetch younger than that.
        m_fetched = new HashMap<>(m_published);
        return Tasks.forResult(null);
    }

    public void activate()
    {
        m_active = new HashMap<>(m_fetched);
    }

    public long getLong(String key)
    {
        try
        {
            return Long.parseLong(getString(key));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public double getDouble(String key)
    {
        try
        {
            return Double.parseDouble(getString(key));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public String getString(String key)
    {
        String v = m_active.containsKey(key) ? m_active.get(key) : m_defaults.get(key);
        return (v == null) ? "" : v;
    }

    private static void putStrings(Map<String, String> to, Map<String, Object> from)
    {
        for (Map.Entry<String, Object> e : from.entrySet())
        {
            to.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }
}
