/*
 * Wraps runtime permission checks and requests from the support library. Checks choose between
 * ContextCompat and PermissionChecker by the app's target SDK. An empty permission list counts as
 * granted for hasPermissions and as perpetually denied for perpetualDenied.
 */
package com.garrezo.minisdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.garrezo.minisdk.Keep;

@Keep
public final class PermissionsUtils {

    /**
     * Example: GRANTED then DENIED gives false, and two GRANTED results give true.
     */
    public static boolean checkGrantResults(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        // An interrupted request delivers no results, and grants nothing.
        return grantResults.length > 0;
    }

    private static boolean checkSelfPermission(Context context, int level, String permission) {
        boolean check;
        // level is the app's target SDK from AppUtils, not the device's running version, so the
        // branch depends on how the app was built.
        if (level >= Build.VERSION_CODES.M) {
            check = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            check = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return check;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        int level = AppUtils.getTargetSdkVersion(context);
        for (String permission : permissions) {
            if (!checkSelfPermission(context, level, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when no permission needs a rationale; the platform also gives no rationale
     * before the first request, so this means "never ask again" only after a denial.
     */
    public static boolean perpetualDenied(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Results arrive later in the activity's onRequestPermissionsResult with this request
        // code, where checkGrantResults can read them.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

}
