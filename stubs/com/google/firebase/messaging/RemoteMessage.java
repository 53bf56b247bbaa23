/*
 * Stand-in for Firebase's push message: the push's extras, and its data map once built.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public final class RemoteMessage {
    public final Bundle bundle;
    public Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        this.bundle = extras;
    }
}
