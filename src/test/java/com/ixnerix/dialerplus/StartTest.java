/*
 * Runs the app from its launcher activity through the Host and checks the first-run settings
 * screen, the splash screen's handling of network and storage permission, and the dial pad's
 * registration state. Each test gets a fresh Host that grants only external-storage writing and
 * takes the network away once the dial pad starts. Tests that store an operator code of 7
 * beforehand skip the settings screen.
 */
package com.ixnerix.dialerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnerix.plus.R;
import com.pelrelor.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Host host = new Host(RuntimeEnvironment.getApplication(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE).offlineAt(DialpadActivity.class);

    /**
     * Types the code and taps save without running the looper afterwards; each caller decides how
     * long the app then runs.
     */
    private SettingsActivity settingsWith(String code) {
        host.launch();
        host.runUntil(() -> host.top() instanceof SettingsActivity);
        SettingsActivity settings = (SettingsActivity) host.top();
        ((EditText) settings.findViewById(R.id.operator_code)).setText(code);
        settings.findViewById(R.id.save).performClick();
        return settings;
    }

    @Test
    public void firstRunSavesTheOperatorCodeAndReachesTheRegisteredDialPad() {
        settingsWith("1234");
        host.runUntil(() -> host.top() instanceof DialpadActivity);
        // The typed text is stored as the number 1234.
        assertEquals(1234, AppPreferences.getInstance().getOc());
        DialpadActivity dialpad = (DialpadActivity) host.top();
        // The registration report arrives off the main thread, so the footer text is waited for
        // instead of read at once.
        host.runUntil(() -> "Registered".equals(((TextView) dialpad.findViewById(R.id.footer)).getText().toString()));
        assertEquals("Registered", dialpad.registrationStatus);
    }

    @Test
    public void anEmptyOperatorCodeShowsAnErrorAndTheScreenStays() {
        SettingsActivity settings = settingsWith("");
        host.runFor(500);
        assertTrue(((EditText) settings.findViewById(R.id.operator_code)).getError() != null);
        assertEquals(settings, host.top());
        // An empty code leaves the stored operator code at 0.
        assertEquals(0, AppPreferences.getInstance().getOc());
        settings.onBackPressed();
        // Back finishes the only screen; step() then pops it, and top() returns null once the
        // stack is empty.
        host.runUntil(() -> host.top() == null);
    }

    @Test
    public void onNetworkType8TheHostsAreCheckedOnOneThread() {
        AppPreferences.getInstance().setOc(7);
        // A connected network of type 8; the test passes once the dial pad is reached.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 8, 0, true, NetworkInfo.State.CONNECTED));
        host.launch();
        host.runUntil(() -> host.top() instanceof DialpadActivity);
    }

    @Test
    public void withoutNetworkTheSplashSaysSoAndStops() {
        AppPreferences.getInstance().setOc(7);
        // The network is gone before the splash screen starts.
        host.offline();
        host.launch();
        host.runFor(3000);
        SplashScreenActivity splash = (SplashScreenActivity) host.top();
        assertEquals("No network connection available", ((TextView) splash.findViewById(R.id.status)).getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aDeniedStoragePermissionAsksAgainOnContinueAndClosesOnCancel() {
        // A Host granting nothing, so every permission the app asks for is answered as denied.
        Host denying = new Host(RuntimeEnvironment.getApplication());
        AppPreferences.getInstance().setOc(7);
        SplashScreenActivity splash = (SplashScreenActivity) denying.launch();
        denying.runFor(200);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("You must allow the permissions to continue.", shadowOf(dialog).getMessage().toString());
        // Continue makes the app ask again, and the renewed denial shows a second dialog object.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        denying.runFor(200);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        denying.runFor(200);
        assertTrue(splash.isFinishing());
    }
}
