// Stand-in for Fabric (io.fabric.sdk.android): own code that does nothing; only the members the app calls.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
