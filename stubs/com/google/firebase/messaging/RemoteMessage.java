/*
 * Stand-in for Firebase's push message: a holds the push's extras, b the data map once built.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public final class RemoteMessage {
    public final Bundle a;
    public Map<String, String> b;

    public RemoteMessage(Bundle extras) {
        this.a = extras;
    }
}
