/*
 * Stand-in for mapsforge android-extras' AndroidSupportUtil, which no registry serves: the two
 * static methods GpsManager calls, written from its call sites.
 */
package org.mapsforge.map.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class AndroidSupportUtil {
    private AndroidSupportUtil() {
    }

    /** True while the fine location permission still has to be asked for. */
    public static boolean runtimePermissionRequiredForAccessFineLocation(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** True when there are results and every one of them is a grant. */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
