/*
 * Runs on an IntentService worker thread to get a GCM token for this app, subscribe it to a
 * notification topic fetched through API, and announce the result with a local broadcast.
 * GCMTokenRefresh starts it whenever the token is refreshed.
 */
package com.home.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.home.Utils.Utils;
import com.home.smarthome.R;

public class GCMRegistration extends IntentService {

    /**
     * Written only on the topic-request failure path, which sets it back to "FAIL".
     */
    public static String deviceTopic = "FAIL";
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    public GCMRegistration() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerGCM();
    }

    private void registerGCM() {
        Intent registrationComplete = null;
        String token = null;
        try {
            getApplicationContext().sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
            getApplicationContext().sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));

            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
           // Requests the token for the sender id held in resources. A failure here skips the
           // subscription and ends in REGISTRATION_ERROR.
           token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.w("GCMRegIntentService", "token received");

            // The success broadcast below needs only this call to return; the topic request's
            // outcome inside its callback does not change it.
            subscribeToTopic(token);

            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            Log.w("GCMRegIntentService", "Registration error");
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }

        // Receivers get either REGISTRATION_SUCCESS, whose "token" extra holds the token, or
        // REGISTRATION_ERROR.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void subscribeToTopic(final String token) {
        final GcmPubSub pubSub = GcmPubSub.getInstance(this);

        API.getNotificationTopic(token, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A null topic means no subscription. A failed subscribe returns before the config
                // message, so the add message is sent only after a successful subscribe.
                if (response == null) {
                    return;
                }
                try {
                    pubSub.subscribe(token, "/topics/" + response, null);
                } catch (Exception e) {
                    Log.w("exeption", "register Topic");
                    return ;
                }

                try
                {
                    // Sends the token with the add type through NotificationsManager; any
                    // exception is swallowed so it does not escape the API callback.
                    NotificationsManager.getInstance().sendConfigMessage(token, NotificationsManager.ConfigMessageType.add);
                }
                catch (Exception e)
                {
                    // config message failure is ignored
                }
            }

            @Override
            public void onFailure(String message) {
                deviceTopic = "FAIL";
            }
        });
    }
}
