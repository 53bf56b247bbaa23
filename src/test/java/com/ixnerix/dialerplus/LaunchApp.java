package com.ixnerix.dialerplus;

import android.Manifest;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.ixnerix.plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, from its launcher activity, and prints each screen reached with
 * its texts. On the first run the settings screen asks for the operator code: -Doc=NUMBER types it
 * in and saves. The device goes offline when the dial pad starts, as nothing here may reach an app
 * store.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        Host host = new Host(RuntimeEnvironment.getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).printing().offlineAt(DialpadActivity.class);
        host.launch();
        host.runFor(2000);
        String oc = System.getProperty("oc");
        if (host.top() instanceof SettingsActivity && oc != null) {
            ((EditText) host.top().findViewById(R.id.operator_code)).setText(oc);
            host.top().findViewById(R.id.save).performClick();
            host.runUntil(() -> host.top() instanceof SplashScreenActivity);
        }
        host.runFor(5000);
        System.out.println("== now on " + host.top().getClass().getSimpleName() + ": " + Host.screen(host.top()));
    }
}
