/*
 * Calls drNotificationAlarm.onReceive directly with package-prefixed extras, then reads the posted
 * notification from Robolectric's shadow NotificationManager. It checks the title, text, icon and
 * the MainWindow intent the notification opens.
 */
package com.lanvavio.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.garlator.nascarheat.MainWindow;
import com.garlator.nascarheat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class drNotificationAlarmTest
{
    private final Context m_context = RuntimeEnvironment.getApplication();

    private Notification fire(Intent intent)
    {
        new drNotificationAlarm().onReceive(m_context, intent);
        NotificationManager manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under ID 0, even though the ID extra passed in is 7.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void postsTheAlarmThatOpensMainWindow()
    {
        String pkg = m_context.getPackageName();
        Notification notification = fire(new Intent().putExtra(pkg + ".msg", "Your fuel is full")
                .putExtra(pkg + ".title", "Race ready").putExtra(pkg + ".id", 7));
        assertEquals("Race ready", shadowOf(notification).getContentTitle());
        assertEquals("Your fuel is full", shadowOf(notification).getContentText());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainWindow.class.getName(), opened.getComponent().getClassName());
        // The ID extra 7 is expected to come back in the opened intent under the ".Notification"
        // key.
        assertEquals(7, opened.getIntExtra(pkg + ".Notification", 0));
    }
}
