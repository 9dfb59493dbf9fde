/*
 * Multidex application that activates Facebook app-event logging once base initialization is done.
 */
package com.garlator.nascarheat;

import androidx.multidex.MultiDexApplication;

import com.facebook.appevents.AppEventsLogger;

public class MyApplication extends MultiDexApplication{

    @Override
    public void onCreate() {
        super.onCreate();
        AppEventsLogger.activateApp(this);
    }

}
