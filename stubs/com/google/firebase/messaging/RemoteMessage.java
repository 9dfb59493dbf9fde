/* Stand-in for Firebase's push message (see FirebaseMessagingService). */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
    public static class Notification
    {
        private final String m_body;

        Notification(String body)
        {
            m_body = body;
        }

        public String getBody()
        {
            return m_body;
        }
    }

    private final String m_from;
    private final Map<String, String> m_data;
    private final Notification m_notification;

    /** A message as the server delivers it: sender, data pairs, and a notification body or null. */
    public RemoteMessage(String from, Map<String, String> data, String notificationBody)
    {
        m_from = from;
        m_data = new HashMap<>(data);
        m_notification = (notificationBody == null) ? null : new Notification(notificationBody);
    }

    public String getFrom()
    {
        return m_from;
    }

    public Map<String, String> getData()
    {
        return m_data;
    }

    public Notification getNotification()
    {
        return m_notification;
    }
}
