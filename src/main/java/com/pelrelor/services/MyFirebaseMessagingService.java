/*
 * Turns an incoming Firebase push into a broadcast for this app's own receivers. The message's
 * payload is read into a string map once, and when it carries an auth response, that value and
 * four connection settings travel as intent extras.
 */
package com.pelrelor.services;

import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> map;
        // Build the data map once, leaving out reserved keys
        if (remoteMessage.data == null) {
            remoteMessage.data = new ArrayMap<>();
            Object value;
            for (String key : remoteMessage.bundle.keySet()) {
                value = remoteMessage.bundle.get(key);
                // Non-string bundle values are dropped, so the map holds only strings.
                if (value instanceof String) {
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        remoteMessage.data.put(key, (String) value);
                    }
                }
            }
        }
        map = remoteMessage.data;
        // Without an AuthResp key nothing is broadcast; any other key that is missing becomes a
        // null extra.
        if (map.containsKey("AuthResp")) {
            Intent local = new Intent("fb_msg_rcv");
            // Setting the package keeps the broadcast from reaching other apps.
            local.setPackage(getPackageName());
            local.putExtra("fbase_auth_response", map.get("AuthResp"));
            local.putExtra("fbase_sni", map.get("SNI"));
            local.putExtra("fbase_udp_header", map.get("UdpHeader"));
            local.putExtra("fbase_proxy_port", map.get("PorxyPort"));
            local.putExtra("fbase_tls_port", map.get("TlsPort"));
            sendBroadcast(local);
        }
    }
}
