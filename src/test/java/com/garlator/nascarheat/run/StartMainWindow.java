/*
 * Launches MainWindow through create, start and resume, leaving out the visible step. It then
 * prints whether the activity registered itself in the engine's static fields, which Application
 * subclass hosts it, the Play Games login state and any service it started. Nothing is asserted;
 * the output is only for reading.
 */
package com.garlator.nascarheat.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garlator.nascarheat.GPlayActivity;
import com.garlator.nascarheat.MainWindow;
import com.lanvavio.engine.drNetworkFacebook;
import com.lanvavio.engine.drNetworkImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android does, with Robolectric as the host: MainWindow is taken through
 * create, start and resume, and what it set up is printed. Run from the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainWindow
{
    @Test
    public void start()
    {
        MainWindow activity = Robolectric.buildActivity(MainWindow.class).create().start().resume().get();
        System.out.println("MainWindow started: " + activity.getLocalClassName() + ", resumed=" + !activity.isFinishing());
        System.out.println("  registered as MainWindow.s_activity: " + (MainWindow.s_activity == activity));
        System.out.println("  drNetworkImage activity: " + (drNetworkImage.m_activity == activity));
        System.out.println("  drNetworkFacebook activity: " + (drNetworkFacebook.s_activity == activity));
        System.out.println("  application: " + activity.getApplication().getClass().getSimpleName());
        // Queued main-looper tasks run first, so any Play Games state that posted callbacks set
        // shows up in the next line.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  Play Games login state: " + GPlayActivity.getLoginState() + " (0 none, 1 achievements loaded, 2 connecting, 3 failed, 4 signed in)"
                + ", authorized=" + GPlayActivity.isAuthorized());
        // Takes the first service the activity started, if there was one; a null prints "no"
        // instead of calling getComponent.
        Intent service = shadowOf(activity).getNextStartedService();
        System.out.println("  expansion download service started: " + (service == null ? "no" : service.getComponent().getShortClassName()));
    }
}
