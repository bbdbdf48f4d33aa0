package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.home.services.DeviceManager;
import com.home.services.GCMReciever;
import com.home.services.GCMRegistration;
import com.home.services.GCMTokenRefresh;
import com.home.services.NotificationsManager;
import com.home.services.SystemManager;


import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The login starts the push registration, which subscribes to the gateway's topic and only then leaves this
     * phone in the gateway's notification device; each message on the topic shows as a notification whose tap
     * opens the app; a token refresh registers again.
     */
    @Test
    public void loginRegistersThePhoneAndAPushShowsAsANotificationThatOpensTheApp() throws Exception {
        App.loginAsAdmin();
        String phone = SystemManager.getInstance().getDeviceName();
        int before = entries(phone);
        runRegistration();
        App.waitFor("the gateway's answer", () -> count(NotificationsManager.getInstance().getNotificationDevice().getStrState(), phone) == before + 1);
        assertEquals(before + 1, entries(phone));

        for (String message : new String[] {"Front door opened", "Motion in the hall"}) {
            Bundle data = new Bundle();
            data.putString("message", message);
            Robolectric.buildService(GCMReciever.class).create().get().onMessageReceived("/topics/gw-12", data);
        }
        NotificationManager manager = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            assertTrue(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)).matches("Front door opened|Motion in the hall"));
            shown.contentIntent.send();
            App.next(MainActivity.class);
        }

        Robolectric.buildService(GCMTokenRefresh.class).create().get().onTokenRefresh();
        registrationStarted();
    }

    /** Runs the registration service that the app started, as the system does. */
    private static void runRegistration() {
        Robolectric.buildIntentService(GCMRegistration.class, registrationStarted()).create().handleIntent();
    }

    private static Intent registrationStarted() {
        Intent started = shadowOf((Application) App.context()).getNextStartedService();
        assertEquals(GCMRegistration.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The notification device's entries for this phone, as the server lists them after a refresh. */
    private static int entries(String phone) {
        App.request(DeviceManager.getInstance()::refreshDevicesContainers);
        return count(NotificationsManager.getInstance().getNotificationDevice().getStrState(), phone);
    }

    /** Entries of a notification device's state (a JSON list of {id, phone_name}) that name the phone. */
    private static int count(String state, String phone) {
        int count = 0;
        try {
            JSONArray clients = new JSONArray(state);
            for (int i = 0; i < clients.length(); i++) {
                if (phone.equals(clients.getJSONObject(i).optString("phone_name"))) count++;
            }
        } catch (JSONException e) {
            throw new AssertionError(state, e);
        }
        return count;
    }
}
