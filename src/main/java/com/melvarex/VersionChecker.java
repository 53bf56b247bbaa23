/*
 * Decides whether a store version string is newer than the installed versionName by comparing
 * dot-separated parts numerically.
 */
package com.melvarex;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class VersionChecker {
    /**
     * Returns 1, 0 or -1. Equal leading parts are skipped and the first differing part is compared
     * as integers, so "1.2.10" vs "1.2.9" gives 1. If one version is a prefix of the other, the
     * longer one wins. A non-numeric differing part yields 0.
     */
    private static Integer compareVersions(String newerVersion, String olderVersion) {
        String[] newer = newerVersion.split("\\.");
        String[] old = olderVersion.split("\\.");
        Integer result;

        // count the leading parts both versions share
        int partEnd = 0;
        for (int i = 0; i < newer.length && i < old.length; i++) {
            if (!newer[i].equals(old[i])) {
                break;
            }
            partEnd++;
        }

        try {
            if (partEnd < old.length && partEnd < newer.length) {
                result = Integer.signum(Integer.valueOf(newer[partEnd]).compareTo(Integer.valueOf(old[partEnd])));
            } else {
                result = Integer.signum(newer.length - old.length);
            }
        } catch (NumberFormatException e) {
            result = 0;
        }

        return result;
    }

    public static boolean isUpdateAvailable(Activity activity, String newVersion) {
        String installedVersion = null;
        try {
            installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {

        }

        // Identical strings never count as an update; "1.02" vs "1.2" differ as strings but
        // compare as 0, so that pair is also false.
        return !installedVersion.equals(newVersion) && compareVersions(newVersion, installedVersion) > 0;

    }
}
