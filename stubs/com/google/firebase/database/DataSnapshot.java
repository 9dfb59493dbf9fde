/* Stand-in for Firebase's data snapshot (see FirebaseDatabase): a node's value when read. */
package com.google.firebase.database;

public class DataSnapshot
{
    private final Object m_value;

    DataSnapshot(Object value)
    {
        m_value = value;
    }

    public boolean exists()
    {
        return m_value != null;
    }

    /**
     * Numbers convert between number types (to Integer only within its range); any other value
     * must already be of the type asked for, or this throws.
     */
    public <T> T getValue(Class<T> type)
    {
        if (m_value == null)
        {
            return null;
        }
        if (m_value instanceof Number)
        {
            Number n = (Number) m_value;
            if (type == Integer.class && n.doubleValue() >= Integer.MIN_VALUE && n.doubleValue() <= Integer.MAX_VALUE)
                return type.cast(n.intValue());
            if (type == Long.class) return type.cast(n.longValue());
            if (type == Double.class) return type.cast(n.doubleValue());
            if (type == Float.class) return type.cast(n.floatValue());
        }
        if (type.isInstance(m_value))
        {
            return type.cast(m_value);
        }
        // This throws IllegalStateException, while the library throws DatabaseException, so a
        // catch written for the library's exception misses this one.
        throw new IllegalStateException("Failed to convert a value of type " + m_value.getClass().getName() + " to " + type.getName());
    }
}
