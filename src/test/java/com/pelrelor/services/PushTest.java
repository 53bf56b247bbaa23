/*
 * Delivers pushes to the app's messaging service and checks what it broadcasts and which keys
 * reach the message's data. push() first asserts that the manifest routes the messaging action to
 * MyFirebaseMessagingService, then starts that service with the given pairs as intent extras. The
 * last test checks the same routing for the token-refresh action.
 */
package com.pelrelor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments are read in key-value pairs; an odd count throws on the last key.
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aPushWithAnAuthResponseIsBroadcastToThisApp() {
        // A push carrying AuthResp is sent on as an fb_msg_rcv broadcast limited to this app.
        push("AuthResp", "ok", "SNI", "sip.example", "from", "sender");
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("fb_msg_rcv", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals("ok", sent.getStringExtra("fbase_auth_response"));
        assertEquals("sip.example", sent.getStringExtra("fbase_sni"));
    }

    @Test
    public void aPushWithoutAnAuthResponseSendsNothing() {
        push("SNI", "sip.example");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void reservedKeysAndNonTextValuesStayOutOfTheData() {
        Bundle extras = new Bundle();
        for (String key : new String[]{"AuthResp", "google.sent_time", "gcm.n.e", "from", "message_type", "collapse_key"}) {
            extras.putString(key, "x");
        }
        extras.putInt("TlsPort", 5061);
        // The message is handed straight to onMessageReceived so its data map can be read
        // afterwards.
        RemoteMessage message = new RemoteMessage(extras);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        // The google., gcm. and other reserved keys are left out, as is TlsPort because its value
        // is an int; the TreeSet sorts the keys into a fixed order.
        assertEquals("[AuthResp]", new TreeSet<>(message.data.keySet()).toString());
    }

    @Test
    public void theTokenServiceIsDeclaredForTokenRefreshes() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        assertEquals(FirebaseIDService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
    }
}
