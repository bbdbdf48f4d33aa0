/*
 * Receives push messages through GcmListenerService and shows each one as a notification that
 * opens MainActivity. The "message" extra becomes the notification text. Each message takes its
 * notification id and PendingIntent request code from a shared counter, so new notifications don't
 * replace earlier ones until the counter wraps.
 */
package com.home.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.home.smarthome.MainActivity;
import com.home.smarthome.R;

public class GCMReciever extends GcmListenerService {

    /**
     * Monitor for index; static so every service instance shares it.
     */
    static Boolean lock = true;
    static int index;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");

        sendNotification(message);
    }

    private void sendNotification(String message) {
        synchronized (lock)
        {
            // Resetting before the increment keeps ids in 1..101. At 100 the counter becomes 101;
            // at 101 it resets to 0 and then becomes 1, reusing an earlier id.
            if (index > 100)
                index = 0;

            index++;
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the same index as request code gives each notification its own PendingIntent, and
        // FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, index, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.small_logo)
                .setContentText(message)
                .setAutoCancel(false)
                .setSound(defaultSoundUri)
                .setContentTitle("SmartHub")
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(index, notificationBuilder.build());
    }
}
