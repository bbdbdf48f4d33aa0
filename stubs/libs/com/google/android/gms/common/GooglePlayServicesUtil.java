// Stand-in for Google Play services (com.google.android.gms, push messaging): own code holding only the members the app calls.
package com.google.android.gms.common;

import android.content.Context;

/** The push stand-in below is always there, so the availability check answers SUCCESS. */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static void showErrorNotification(int errorCode, Context context) {
    }
}
