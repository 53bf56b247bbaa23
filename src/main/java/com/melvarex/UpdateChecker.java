/*
 * Coordinates a store-version check: startVersionCheck launches a VersionFetchTask, whose result
 * returns to the static resultListener, and each result is forwarded to the static UpdateListener.
 * All configuration lives in static fields, so a constructor call must come before
 * startVersionCheck. A later constructor call replaces the activity, the listener and the settings
 * for every caller. On a newer version, a per-version launch counter in the "updateChecker"
 * preferences decides whether the prompt is shown or skipped. The prompt appears as either a
 * status notification or a dialog.
 */
package com.melvarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;

import com.ixnerix.util.NotificationHelper;

import com.melvarex.prompt.DismissListener;
import com.melvarex.prompt.OpenStoreListener;
import com.melvarex.prompt.PromptStyle;
import com.melvarex.prompt.SkipVersionListener;
import com.melvarex.store.Store;

public final class UpdateChecker implements VersionResultListener, UpdateListener {

    /**
     * The store to query and to name in the prompt; each constructor call resets it to
     * defaultStore.
     */
    static Store store;

    static UpdateListener listener;

    static VersionResultListener resultListener;

    static Activity activity;

    /**
     * The prompt shows when the stored launch count is a multiple of this; it must not be zero,
     * since onNewVersion takes a remainder by it.
     */
    static int launchInterval;

    static PromptStyle displayMode;

    /**
     * Zero means no custom icon: the notification falls back to a store icon and the dialog gets
     * none.
     */
    static int iconRes;

    static boolean initialized = false;

    /**
     * These defaults are copied into the live fields by every constructor call.
     */
    static Store defaultStore = Store.googlePlay;
    static int defaultInterval = 5;
    static int defaultIcon = 0;
    static PromptStyle defaultMode = PromptStyle.dialog;

    /**
     * Overwrites all static state, including an earlier resetInterval, and makes this instance the
     * receiver of fetch results.
     */
    public UpdateChecker(Activity activity, UpdateListener listener) {
        UpdateChecker.activity = activity;
        UpdateChecker.store = defaultStore;
        UpdateChecker.launchInterval = defaultInterval;
        UpdateChecker.displayMode = defaultMode;
        UpdateChecker.iconRes = defaultIcon;

        UpdateChecker.resultListener = this;

        UpdateChecker.listener = listener;

        initialized = true;
    }

    /**
     * Stores the count plus one under "nLaunches" followed by the version, so each new store
     * version starts counting from zero; commit writes synchronously.
     */
    private static void saveLaunchCount(String newVersion, int currentCount) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("updateChecker", Context.MODE_PRIVATE).edit();
        editor.putInt("nLaunches" + newVersion, currentCount + 1);
        editor.commit();
    }

    /**
     * With an interval of 1 every count is a multiple, so each check that finds a newer version
     * prompts unless that version is flagged dontShow.
     */
    public static void resetInterval() {
        launchInterval = 1;
    }

    /**
     * Each call creates a new task, since an AsyncTask can be executed only once; results arrive
     * through resultListener on the UI thread.
     */
    public static void startVersionCheck() {
        VersionFetchTask fetchTask = new VersionFetchTask(store, resultListener, activity);
        fetchTask.execute();
    }

    /**
     * The callbacks ending in 2 form the VersionResultListener side; each one forwards to the
     * matching UpdateListener method.
     */
    @Override
    public void onInvalidVersion2() {
        listener.onInvalidVersion();
    }

    @Override
    public void onNewVersion(String newVersion) {

        if (VersionChecker.isUpdateAvailable(activity, newVersion)) {
            SharedPreferences preferences = activity.getSharedPreferences("updateChecker", Context.MODE_PRIVATE);
            int launchCount = preferences.getInt("nLaunches" + newVersion, 0);

            boolean showPrompt;
            // With interval 5, stored counts 0 and 5 prompt and counts 1 to 4 skip. The count is
            // incremented either way, so the first and sixth checks for the same version prompt.
            if (launchCount % launchInterval != 0 && launchCount != 0) {
                showPrompt = false;
                saveLaunchCount(newVersion, launchCount);
            } else {
                showPrompt = true;
                saveLaunchCount(newVersion, launchCount);
            }

            // A true "dontShow" flag for this version suppresses the prompt even when the count
            // allows it.
            if (showPrompt && !activity.getSharedPreferences("updateChecker", Context.MODE_PRIVATE).getBoolean("dontShow" + newVersion, false)) {
                listener.showUpdatePrompt(newVersion);
            } else {
                listener.onPromptSkipped();
            }
        } else {
            listener.onUpToDate(newVersion);
        }
    }

    @Override
    public void onConnectionError2() {
        listener.onConnectionError();
    }

    @Override
    public void onPageNotFound2() {
        listener.onPageNotFound();
    }

    @Override
    public void onVersionNotFound2() {
        listener.onVersionNotFound();
    }

    @Override
    public void showUpdatePrompt(String newVersion) {

        // PromptStyle values are singletons, so an identity comparison selects the mode; any other
        // value shows nothing.
        if (displayMode == PromptStyle.notification) {
            Context context = activity;
            int icon = iconRes;

            // Tapping the notification opens the market details URI for this package.
            PendingIntent notificationView = PendingIntent.getActivity(context, 0, new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())),
                    1);

            // Stays null if the package lookup fails, which leaves the notification without a
            // title.
            String appName = null;
            try {
                appName = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), 0)
                        .loadLabel(context.getPackageManager())
                        .toString();
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            Notification.Builder builder = NotificationHelper.newBuilder(context);
            builder.setTicker(context.getString(ResourceIds.StringIds.newUpdateAvailable))
                    .setContentTitle(appName)
                    .setContentText(context.getString(ResourceIds.StringIds.newUpdateAvailable))
                    .setContentIntent(notificationView);

            // With no custom icon and a store other than the two known ones, no small icon is set.
            if (icon == 0) {
                if (store == Store.googlePlay) {
                    builder.setSmallIcon(ResourceIds.DrawableIds.ic_stat_play_store);
                } else if (store == Store.amazon) {
                    builder.setSmallIcon(ResourceIds.DrawableIds.ic_stat_amazon);
                }
            } else {
                builder.setSmallIcon(icon);
            }

            Notification notification = builder.build();
            // Auto-cancel removes the notification once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 means a later update notification replaces the earlier one instead of
            // adding a second.
            notificationManager.notify(0, notification);
        } else if (displayMode == PromptStyle.dialog) {
            Context context = activity;
            int icon = iconRes;

            // Failures while building or showing the dialog, such as a bad window token, are
            // printed instead of propagated.
            try {
                // Stays null for an unknown store and is passed to the message format as null.
                String storeName = null;

                if (store == Store.googlePlay) {
                    storeName = context.getString(ResourceIds.StringIds.googlePlay);
                } else if (store == Store.amazon) {
                    storeName = context.getString(ResourceIds.StringIds.amazonStore);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                String appName = null;
                try {
                    appName = (String) context.getPackageManager()
                            .getApplicationLabel(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0));
                } catch (PackageManager.NameNotFoundException ignored) {
                }

                builder.setTitle(context.getResources().getString(ResourceIds.StringIds.newUpdateAvailable));
                // The downloadFor text takes the app name and the store name as format arguments;
                // only the negative button's listener receives newVersion.
                builder.setMessage(context.getResources().getString(ResourceIds.StringIds.downloadFor, appName, storeName))
                        .setCancelable(true)
                        .setPositiveButton(context.getString(ResourceIds.StringIds.dialogPositiveButton), new OpenStoreListener(context))
                        .setNeutralButton(context.getString(ResourceIds.StringIds.dialogNeutralButton), new DismissListener())
                        .setNegativeButton(context.getString(ResourceIds.StringIds.dialogNegativeButton), new SkipVersionListener(context, newVersion));

                if (icon != 0) {
                    builder.setIcon(icon);
                }

                AlertDialog alert = builder.create();

                alert.show();
            } catch(NullPointerException npe) {
                npe.printStackTrace();
            } catch(IllegalStateException e) {
                e.printStackTrace();
            } catch(WindowManager.BadTokenException te) {
                te.printStackTrace();
            }
        }
    }

    /**
     * Every UpdateListener callback other than showUpdatePrompt does nothing in this class.
     */
    @Override
    public void onUpToDate(String newVersion) {
    }

    @Override
    public void onInvalidVersion() {
    }

    @Override
    public void onConnectionError() {
    }

    @Override
    public void onPageNotFound() {
    }

    @Override
    public void onVersionNotFound() {
    }

    @Override
    public void onPromptSkipped() {
    }
}
