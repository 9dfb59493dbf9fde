/*
 * Launches MainWindow under Robolectric and checks that the activity stores itself in
 * MainWindow.s_activity, drNetworkImage.m_activity and drNetworkFacebook.s_activity, and that it
 * runs inside MyApplication.
 */
package com.garlator.nascarheat;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvavio.engine.drNetworkFacebook;
import com.lanvavio.engine.drNetworkImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest
{
    @Test
    public void launchRegistersItselfAndTheImageService()
    {
        // setup takes the activity through create, start, postCreate, resume and visible, so any
        // registration made in those callbacks has already happened.
        MainWindow activity = Robolectric.buildActivity(MainWindow.class).setup().get();
        assertSame(activity, MainWindow.s_activity);
        assertSame(activity, drNetworkImage.m_activity);
        assertSame(activity, drNetworkFacebook.s_activity);
        assertTrue(activity.getApplication() instanceof MyApplication);
    }
}
