/*
 * Static helpers that read the app's own package info and the active network from system services;
 * activeNetwork is also used by NetworkUtils.
 */
package com.pelrelor.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Utils {

    /** The manifest's versionName. */
    public static String getAppVersion(Context context) {
        // An unknown package gives an empty string instead of an exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * False both when there is no active network and when there is one that is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected();
    }

    static NetworkInfo activeNetwork(Context context) {
        // A missing manager is treated the same as having no network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
