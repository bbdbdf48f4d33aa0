/*
 * Starts GCMRegistration again whenever the instance ID token is refreshed, so the new token is
 * fetched and subscribed.
 */
package com.home.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMTokenRefresh extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMRegistration.class);

        startService(intent);
    }
}
