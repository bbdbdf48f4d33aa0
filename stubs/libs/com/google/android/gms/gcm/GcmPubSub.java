// Stand-in for Google Play services (com.google.android.gms, push messaging): own code holding only the members the app calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/** Subscriptions are only kept in memory, one per topic. */
public class GcmPubSub {
    private static final GcmPubSub instance = new GcmPubSub();
    private static final Set<String> topics = new LinkedHashSet<>();

    public static GcmPubSub getInstance(Context context) {
        return instance;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        synchronized (topics) {
            topics.add(topic);
        }
    }
}
