/*
 * Reacts to an instance-ID token refresh by asking Firebase for the current token, then discards
 * the result.
 */
package com.pelrelor.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {
    @Override
    public final void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }
}
