/*
 * Asks the user of an Activity for one runtime permission at a time.
 */
package com.dalnoren.redpacket.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RequestPermissionUtils {
    private final Activity mActivity;

    public RequestPermissionUtils(Activity activity) {
        mActivity = activity;
    }

    /** Asks for permission with requestCode unless it is granted already. */
    public void requestPermission(String permission, int requestCode) {
        // If the permission is already granted, nothing is asked and onRequestPermissionsResult is
        // not called; otherwise the answer arrives there with requestCode.
        if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
        }
    }
}
