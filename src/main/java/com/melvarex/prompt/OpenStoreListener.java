/*
 * A dialog click listener that sends the user to the store listing of the running app, building
 * the address from the held context's package name.
 */
package com.melvarex.prompt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the store.
 */
public final class OpenStoreListener implements DialogInterface.OnClickListener {
    private final Context context;

    public OpenStoreListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button wired to this listener does the same thing, because neither the dialog nor
        // which is read.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
