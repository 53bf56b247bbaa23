/*
 * Runs the startup sequence before the dialpad opens. onCreate calls startInit. Depending on
 * getOc(), startInit either opens SettingsActivity, whose result re-enters startInit, or checks
 * the storage permission and the network and then starts connectivity checks on the checker's
 * first primary and secondary hosts. onComplete, the callback this activity implements, inspects
 * the device for root signs and moves on to DialpadActivity only when it finds none. A denied
 * permission shows a dialog that retries startInit or closes the activity.
 */
package com.ixnerix.dialerplus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.ixnerix.plus.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrelor.application.DialerApplication;
import com.pelrelor.network.ConnectivityChecker;
import com.pelrelor.network.NetworkUtils;
import com.pelrelor.network.RootDetector;
import com.pelrelor.network.Utils;
import com.pelrelor.prefs.AppPreferences;
import com.pelrelor.jniwrapper.JNIWrapper;

import java.io.File;

public class SplashScreenActivity extends BaseActivity implements ConnectivityChecker.Callback {
    private TextView versionView;
    private TextView statusView;
    private Handler handler;
    private ConnectivityChecker connectionChecker;

    /**
     * Entered from onCreate, after a RESULT_OK from settings, and after each permission result, so
     * every step must tolerate being run again.
     */
    private void startInit() {
        if (AppPreferences.getInstance().getOc() > 0) {
            boolean granted = true;
            // On API 23 and above the storage permission is granted at runtime. When it is
            // missing, the request is sent and the rest is skipped until
            // onRequestPermissionsResult calls startInit again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SplashScreenActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
            }
            if (granted) {
                if (Utils.isNetworkAvailable(this)) {
                    ((DialerApplication) getApplication()).startTime = JNIWrapper.getInstance().initLibs();
                    ConnectivityChecker checker = this.connectionChecker;
                    // Network type 8 is checked on a single background thread, others through the executor
                    if (NetworkUtils.getNetworkType(checker.context) == 8) {
                        // Only this branch marks both hosts in pendingChecks. The executor branch
                        // submits one CheckTask per host instead.
                        checker.pendingChecks.put(checker.primaryHosts[0], true);
                        checker.pendingChecks.put(checker.secondaryHosts[0], true);
                        new ConnectivityChecker.SequentialCheckThread(checker).start();
                    } else {
                        checker.executor.execute(checker.new CheckTask(checker.primaryHosts[0]));
                        checker.executor.execute(checker.new CheckTask(checker.secondaryHosts[0]));
                    }
                } else {
                    // Nothing is scheduled here, so the splash stays with this message and no
                    // spinner.
                    statusView.setText("No network connection available");
                    findViewById(R.id.progress).setVisibility(View.GONE);
                }
            }
        } else {
            // When getOc() is zero or below, settings open after 1.5 seconds. Their result arrives
            // in onActivityResult under request code 125.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(new Intent(SplashScreenActivity.this, SettingsActivity.class), 125);
                }
            }, 1500);
        }
    }

    @Override
    public void onComplete() {
        // The device counts as secure only if the build tags are null or lack "test-keys", none of
        // the listed paths exist, and RootDetector reports not rooted. For example, an existing
        // /system/xbin/su ends the loop at that path and leaves issecure false.
        boolean issecure = false;
        String tags = Build.TAGS;
        if (tags == null || !tags.contains("test-keys")) {
            String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                    "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
            boolean available = false;
            for (String path : paths) {
                if (new File(path).exists()) {
                    available = true;
                    break;
                }
            }
            if (!available && !RootDetector.isRooted()) {
                issecure = true;
            }
        }
        // When the device is not secure nothing follows, so the splash remains. Otherwise, after
        // two seconds, APP_OPEN is logged with the stored network name and finish removes the
        // splash from the back stack.
        if (issecure) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("Network_type", AppPreferences.getInstance().getNetworkName());
                    analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
                    startActivity(new Intent(SplashScreenActivity.this, DialpadActivity.class));
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. A RESULT_OK reruns startInit, which reads getOc()
        // again, and any other result closes the activity.
        if (requestCode == 125) {
            if (resultCode == RESULT_OK) {
                startInit();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        versionView = (TextView) findViewById(R.id.version);
        versionView.setText(Utils.getAppVersion(this));
        statusView = (TextView) findViewById(R.id.status);
        handler = new Handler();
        // The checker gets this activity as both context and callback. It must exist before
        // startInit, which dereferences it.
        connectionChecker = new ConnectivityChecker(this, this);
        startInit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startInit();
        } else {
            // The request code is not checked, so every denial reaches this dialog. It cannot be
            // dismissed by back or an outside tap. Continue reruns startInit, which asks for the
            // permission again, and Cancel closes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
            builder.setMessage("You must allow the permissions to continue.");
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startInit();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SplashScreenActivity.this.finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }
}
