package com.talsarex.android.farescout;

import android.app.Application;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Extend the Application object and do the one-time initialization
 * of JodaTime utility library.
 *
 * NOTE: This means that anyone extending the application object MUST
 * call the super method to initialize the JodaTime utility.
 */
public class FareScoutApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Joda-Time must be initialised before any date code runs, so this happens once, at
        // application start.
        JodaTimeAndroid.init(this);
    }
}
