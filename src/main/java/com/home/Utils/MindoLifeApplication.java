package com.home.Utils;

import android.app.Application;
import android.content.Context;

/**
 * The application class. It keeps the application context so that managers, widgets and field
 * initialisers can reach it without an activity.
 */
public class MindoLifeApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created, so getAppContext is non-null from then on.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
