// Stand-in for Google Play services (com.google.android.gms, push messaging): own code holding only the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
