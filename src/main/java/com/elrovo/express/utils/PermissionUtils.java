package com.elrovo.express.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elrovo.express.data.PermissionRequestHint;

/**
 * Runtime permission checks and requests (through the support library, so they also work
 * below Android 6.0).
 */
public class PermissionUtils {

    public static boolean checkPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult with this requestCode.
     */
    public static void requestNeededPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Shows the hint in a dialog. Its positive button runs hint.positiveCallback; a hint
     * without a callback gets only that button, which just closes the dialog.
     */
    public static void showRequestPermissionRationale(Activity activity, PermissionRequestHint hint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(hint.title);
        builder.setMessage(hint.message);
        builder.setPositiveButton(android.R.string.ok, hint.positiveCallback);
        if (hint.positiveCallback != null) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
