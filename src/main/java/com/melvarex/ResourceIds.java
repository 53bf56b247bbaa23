/*
 * Re-exports the app's drawable and string resource ids as constants under one class, so
 * UpdateChecker reads its notification icons and dialog texts from here.
 */
package com.melvarex;

import com.ixnerix.plus.R;

/**
 * Both nested classes only copy values from R; renaming a resource means updating the matching
 * line here.
 */
@SuppressWarnings("WeakerAccess")
public final class ResourceIds {

    public static final class DrawableIds {
        // drawable
        public static final int ic_stat_amazon = R.drawable.ic_stat_amazon;
        public static final int ic_stat_play_store = R.drawable.ic_stat_play_store;
    }

    public static final class StringIds {

        public static final int library_name = R.string.library_name;

        public static final int amazonStore = R.string.amazonStore;
        public static final int dialogNegativeButton = R.string.dialogNegativeButton;
        public static final int dialogNeutralButton = R.string.dialogNeutralButton;
        public static final int dialogPositiveButton = R.string.dialogPositiveButton;
        public static final int downloadFor = R.string.downloadFor;
        public static final int googlePlay = R.string.googlePlay;
        public static final int newUpdateAvailable = R.string.newUpdateAvailable;
    }
}
