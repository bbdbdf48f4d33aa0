/*
 * Checks a runtime permission against a stored context and asks the user through a stored activity
 * when it is missing.
 */
package com.home.services;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MindolifePermissions {
    private Context context;
    private Activity activity;

    public MindolifePermissions(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the request
     * and returns false at once, and the user's answer arrives later in the activity's
     * onRequestPermissionsResult with PermissionId as the request code.
     */
    public Boolean checkIfPermissionGranted(String permission, int PermissionId){
        boolean result = false;
        int permissionState = ContextCompat.checkSelfPermission(context, permission);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            result = false;
            // Запрашиваем разрешение
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    PermissionId);
        }
        else
            result = true;
        return result;
    }
}
