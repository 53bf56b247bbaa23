/*
 * A dialog button handler that closes its dialog, whichever button was pressed.
 */
package com.melvarex.prompt;

import android.content.DialogInterface;

/**
 * Closes the prompt.
 */
public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
