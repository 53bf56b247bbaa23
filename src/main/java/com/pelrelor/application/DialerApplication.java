/*
 * Application setup that makes AppPreferences ready before any screen reads it, and keeps one
 * FirebaseAnalytics instance for static access.
 */
package com.pelrelor.application;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrelor.prefs.AppPreferences;

public class DialerApplication extends Application {
    private static FirebaseAnalytics analytics;

    /**
     * The engine handle that JNIWrapper.initLibs() returned; the engine's other calls take it.
     */
    public long startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // AppPreferences.getInstance returns null until init has run, so init comes first.
        AppPreferences.init(this);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    /**
     * The cast only succeeds when the running Application is this class.
     */
    public static long getStartTime(Application application) {
        return ((DialerApplication) application).startTime;
    }
}
