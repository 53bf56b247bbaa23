package com.pelrelor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. init runs when the application is created.
 */
public final class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppPreferences(context.getApplicationContext());
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    /** The operator code; 0 or less means it is not set yet. */
    public int getOc() {
        return preferences.getInt("oc", 0);
    }

    public void setOc(int oc) {
        preferences.edit().putInt("oc", oc).commit();
    }

    /** The name of the network that the last connectivity check ran on. */
    public String getNetworkName() {
        return preferences.getString("network_name", "");
    }

    public void setNetworkName(String name) {
        preferences.edit().putString("network_name", name).commit();
    }
}
