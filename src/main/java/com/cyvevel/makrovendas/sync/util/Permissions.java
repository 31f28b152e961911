/*
 * Checks and requests Android runtime permissions for an Activity through the support library.
 * hasAllPermissions only reports whether a fixed set of seven permissions is all granted.
 * requestMissingPermissions collects whichever of the given permissions are missing and asks for
 * them in one request. The outcome of that request arrives later in the Activity's
 * permission-result callback under requestCode.
 */
package com.cyvevel.makrovendas.sync.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    /**
     * requestCode is not used here; this only checks and never prompts the user.
     */
    public static boolean hasAllPermissions(Activity activity, int requestCode) {

        List<String> missingPermissions = new ArrayList<>();

        String[] applicationPermissions = {Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CALL_PHONE};

        for (String permission : applicationPermissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                missingPermissions.add(permission);
            }
        }

        // True only when every one of the seven permissions is granted.
        return missingPermissions.isEmpty();
    }

    /**
     * Checks only the permissions passed in, which may be a different set from the fixed list in
     * hasAllPermissions.
     */
    public static boolean requestMissingPermissions(Activity activity, int requestCode, String... permissions) {

        List<String> missingPermissions = new ArrayList<>();

        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                missingPermissions.add(permission);
            }
        }

        // With no permissions passed, or all of them granted, this returns true and makes no
        // request. False means only that a request was started, not that it was refused.
        if (!missingPermissions.isEmpty()) {
            String[] arrMissingPermissions = new String[missingPermissions.size()];
            missingPermissions.toArray(arrMissingPermissions);

            // All missing permissions are asked for in one request; the answers arrive later in
            // the Activity, not as the result of this call.
            ActivityCompat.requestPermissions(activity, arrMissingPermissions, requestCode);

            return false;
        }

        return true;
    }

}
