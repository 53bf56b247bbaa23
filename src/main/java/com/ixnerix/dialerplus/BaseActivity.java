/*
 * Gives every subclass activity a protected analytics field, filled in onCreate from the
 * application's shared instance, for logging events.
 */
package com.ixnerix.dialerplus;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrelor.application.DialerApplication;

public class BaseActivity extends Activity {
    protected FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.analytics = DialerApplication.getAnalytics();
    }
}
