/*
 * A dialog button handler that records a chosen version as skipped, as a true flag in the private
 * updateChecker preferences file.
 */
package com.melvarex.prompt;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Marks the version so that UpdateChecker.onNewVersion does not prompt for it again.
 */
public final class SkipVersionListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String newVersion;

    public SkipVersionListener(Context context, String newVersion) {
        this.context = context;
        this.newVersion = newVersion;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The key is dontShow followed by the version, so version 2.1 is stored under dontShow2.1;
        // commit writes it at once.
        context.getSharedPreferences("updateChecker", Context.MODE_PRIVATE).edit()
                .putBoolean("dontShow" + newVersion, true).commit();
    }
}
