/* Stand-in for Firebase's database reference (see FirebaseDatabase): a path into the tree. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference
{
    private final FirebaseDatabase m_db;
    private final List<String> m_path;

    DatabaseReference(FirebaseDatabase db, List<String> path)
    {
        m_db = db;
        m_path = path;
    }

    /** The path may have several parts, separated by '/'. */
    public DatabaseReference child(String path)
    {
        // Keys with '.', '#', '$', '[' or ']' are kept here, whereas Firebase throws.
        List<String> p = new ArrayList<>(m_path);
        for (String key : path.split("/"))
        {
            if (!key.isEmpty()) p.add(key);
        }
        return new DatabaseReference(m_db, p);
    }

    public void setValue(Object value)
    {
        m_db.set(m_path, value);
    }

    /** Each key (a path) is set to its value; the node's other children stay. */
    public void updateChildren(Map<String, Object> children)
    {
        for (Map.Entry<String, Object> e : children.entrySet())
        {
            child(e.getKey()).setValue(e.getValue());
        }
    }

    public void removeValue()
    {
        setValue(null);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener)
    {
        m_db.read(() -> listener.onDataChange(new DataSnapshot(m_db.get(m_path))));
    }
}
