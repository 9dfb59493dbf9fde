package com.dradebex.androidsdk;

import android.content.Context;

/**
 * Holds the application context the SDK was initialized with; Versus.initialize sets it before
 * anything reads it.
 */
public final class SdkApplication {

    /**
     * Public and mutable; stays null until Versus.initialize assigns it.
     */
    public static Context app;

    public static Context getApp() {
        return app;
    }

    private SdkApplication() {
    }
}
