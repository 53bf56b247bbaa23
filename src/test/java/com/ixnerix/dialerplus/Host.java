/*
 * Plays the system's part for activity tests under Robolectric. start() builds an activity for
 * each in-app intent and pushes it on a stack, and records any other intent in external. step()
 * advances the main looper by 100 ms, answers the newest permission request from the granted set,
 * starts the next activity asked for with a result, and pops finished activities, handing each
 * result to the screen below. runFor and runUntil repeat step() by app time or until a condition
 * holds. The stack, requestCodes and requests lists grow and shrink together, so index i of each
 * describes the same screen.
 */
package com.ixnerix.dialerplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The part of Android that Robolectric leaves to the caller: it starts the activities that the app
 * asks for, keeps them on a stack, hands results back, answers permission requests as a user who
 * grants the given permissions would, and lets the main looper run.
 */
public final class Host {
    public final Application app;
    /** Intents that no activity of this app answers (contacts, the store, ...). */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Controllers in the order their activities started; the last one is the screen on top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The request code each screen was started with; the launcher gets -1, and a negative code
     * means no result is handed back when that screen finishes.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    /**
     * Permissions answered as granted; any other requested permission is denied.
     */
    private final Set<String> granted;
    /**
     * Requests already answered, so each is handled once even though getLastRequestedPermission
     * keeps returning the newest request on later steps.
     */
    private final Set<Object> answered = new HashSet<>();
    private boolean print;
    /**
     * Null unless offlineAt was called, and then no screen triggers the network loss.
     */
    private Class<?> offlineAt;

    public Host(Application app, String... granted) {
        this.app = app;
        this.granted = new HashSet<>(Arrays.asList(granted));
    }

    public Host printing() {
        print = true;
        return this;
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        // Started with code -1, so its finishing hands no result to anything.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher, -1);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * The network goes down when the given screen starts, so that nothing from then on (such as
     * the update check) reaches past the machine.
     */
    public Host offlineAt(Class<?> activity) {
        offlineAt = activity;
        return this;
    }

    public void offline() {
        // A null active network means the app sees no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the app until the condition holds; fails after ten seconds of real time. */
    public void runUntil(BooleanSupplier condition) {
        // The deadline is measured in real time, not looper time, so work on background threads
        // gets its chance; each pass advances the app's clock 100 ms and sleeps 10 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("not reached; on screen: " + screen(top()));
            }
            step();
        }
    }

    /** Runs the app for the given time of the app's clock. */
    public void runFor(long millis) {
        // The time is rounded up to whole steps: runFor(250) runs steps at 0, 100 and 200, which
        // is 300 ms of app time.
        for (long run = 0; run < millis; run += 100) {
            step();
        }
    }

    /** 100 ms of the app's clock, and 10 ms of real time for the app's own threads. */
    private void step() {
        // Runs every main-looper task due within the next 100 ms of the scheduler's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // Real time for the app's own threads to post their results before the next idle.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Activity top = top();
        if (top == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(top);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && answered.add(request)) {
            // The array starts as zeros, which is PERMISSION_GRANTED, so only the denied entries
            // need writing.
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                String permission = request.requestedPermissions[i];
                if (granted.contains(permission)) {
                    // Also records the grant on the application, so later permission checks by the
                    // app succeed.
                    shadowOf(app).grantPermissions(permission);
                } else {
                    results[i] = PackageManager.PERMISSION_DENIED;
                }
            }
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // At most one such intent is taken per step; any others wait for later steps.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        if (next != null) {
            start(next.intent, next.requestCode);
        }
        // Walking from the top down means a removal never shifts an index that has not been
        // visited yet.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            ActivityController<? extends Activity> done = stack.remove(i);
            (wasTop ? done.pause() : done).stop().destroy();
            // remove(int) takes the entry at index i, not the value i, keeping the three lists
            // aligned.
            int code = requestCodes.remove(i);
            Intent requestIntent = requests.remove(i);
            if (wasTop && !stack.isEmpty()) {
                Activity back = top();
                if (code >= 0) {
                    shadowOf(back).receiveResult(requestIntent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                // The screen now on top comes back to the resumed state it left when it was
                // covered.
                stack.get(stack.size() - 1).resume();
                show(back);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // The request itself is answered in step() from getLastRequestedPermission instead of
            // being started as a screen.
            return; // answered in step()
        }
        // An implicit intent, or one naming another package, has no activity of this app to start.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            if (print) {
                System.out.println("-> outside the app: " + intent);
            }
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                // The covered screen is paused before the new one is created, as Android orders
                // it.
                stack.get(stack.size() - 1).pause();
            }
            if (type == offlineAt) {
                // Before setup(), so the new screen's onCreate already finds no network.
                offline();
            }
            // setup() takes the activity through create, start and resume.
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
            requests.add(intent);
            show(top());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void show(Activity activity) {
        if (print) {
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + screen(activity));
        }
    }

    /** The texts that the screen shows. */
    public static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        // A null activity gives an empty string.
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
