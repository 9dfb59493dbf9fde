/*
 * Stand-in for Firebase's realtime database client (see com.google.firebase.FirebaseApp for why):
 * the database is a tree in memory. A node is a String, Long, Double or Boolean leaf, or a map of
 * its children; lists are stored as maps keyed "0", "1", ...; empty nodes do not exist; a
 * ServerValue.TIMESTAMP is stored as the database's clock in milliseconds. Reads are answered on
 * the main looper, and wait while the client is offline.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase
{
    private static FirebaseDatabase s_instance;
    private final FirebaseApp m_app;
    private final Map<String, Object> m_root = new TreeMap<>();
    private final List<Runnable> m_waitingReads = new ArrayList<>();
    private boolean m_online = true;

    private FirebaseDatabase(FirebaseApp app)
    {
        m_app = app;
    }

    public static synchronized FirebaseDatabase getInstance()
    {
        FirebaseApp app = FirebaseApp.getInstance();
        if (s_instance == null || s_instance.m_app != app)
        {
            s_instance = new FirebaseDatabase(app);
        }
        return s_instance;
    }

    public DatabaseReference getReference()
    {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public void goOffline()
    {
        m_online = false;
    }

    public void goOnline()
    {
        m_online = true;
        for (Runnable r : m_waitingReads)
        {
            read(r);
        }
        m_waitingReads.clear();
    }

    void read(Runnable r)
    {
        if (m_online)
        {
            new Handler(Looper.getMainLooper()).post(r);
        }
        else
        {
            m_waitingReads.add(r);
        }
    }

    Object get(List<String> path)
    {
        Object node = m_root;
        for (String key : path)
        {
            node = (node instanceof Map) ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void set(List<String> path, Object value)
    {
        Object stored = toNode(value);
        if (path.isEmpty())
        {
            m_root.clear();
            if (stored instanceof Map)
            {
                putAll(m_root, (Map<?, ?>) stored);
            }
            return;
        }
        set(m_root, path, 0, stored);
    }

    /** Returns false when the node is left empty, so that its parent drops it. */
    @SuppressWarnings("unchecked")
    private static boolean set(Map<String, Object> node, List<String> path, int i, Object value)
    {
        String key = path.get(i);
        if (i == path.size() - 1)
        {
            if (value == null) node.remove(key);
            else node.put(key, value);
        }
        else
        {
            Object child = node.get(key);
            Map<String, Object> map = (child instanceof Map) ? (Map<String, Object>) child : new TreeMap<String, Object>();
            if (set(map, path, i + 1, value)) node.put(key, map);
            else node.remove(key);
        }
        return !node.isEmpty();
    }

    private static void putAll(Map<String, Object> node, Map<?, ?> children)
    {
        for (Map.Entry<?, ?> e : children.entrySet())
        {
            Object child = toNode(e.getValue());
            if (child != null)
            {
                node.put(String.valueOf(e.getKey()), child);
            }
        }
    }

    private static Object toNode(Object value)
    {
        if (value instanceof Map)
        {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.equals(ServerValue.TIMESTAMP))
            {
                // A TIMESTAMP becomes this machine's clock at the time of the write, whereas
                // Firebase fills it in with the server's time.
                return System.currentTimeMillis();
            }
            Map<String, Object> node = new TreeMap<>();
            putAll(node, map);
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List)
        {
            Map<String, Object> node = new TreeMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++)
            {
                Object child = toNode(list.get(i));
                if (child != null) node.put(Integer.toString(i), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Float || value instanceof Double)
        {
            // A whole number given as a Float or Double, such as 2.0, stays a Double here, while
            // Firebase hands integral numbers back as Long when they are read.
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        if (value == null || value instanceof String || value instanceof Boolean)
        {
            return value;
        }
        // Any other class throws here, whereas Firebase turns a Java bean's public fields and
        // getters into child nodes.
        throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
    }
}
