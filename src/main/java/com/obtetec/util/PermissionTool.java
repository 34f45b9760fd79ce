/*
 * Checks and asks for the runtime permissions the app uses. Each request method asks for one
 * feature's permissions under the caller's request code, which comes back to the activity's
 * onRequestPermissionsResult. ifDontAskAgain explains a permission the system no longer asks
 * for and offers the app's settings page.
 */
package com.obtetec.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obtetec.gettaxi.R;

public class PermissionTool {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void getPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        getPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public static void requestContactsPermission(Activity activity, int requestCode) {
        getPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
    }

    public static void requestPhoneNumberPermission(Activity activity, int requestCode) {
        getPermissions(activity, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, requestCode);
    }

    public static void requestPhonePermission(Activity activity, int requestCode) {
        getPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }

    /**
     * Only Android 13 and later ask for this; before that notifications are allowed from install.
     */
    public static void requestPostNotificationPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
        }
    }

    public static void requestReadCalendarPermission(Activity activity, int requestCode) {
        getPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR}, requestCode);
    }

    public static void requestWriteCalendarPermission(Activity activity, int requestCode) {
        getPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR}, requestCode);
    }

    public static void requestSMSPermission(Activity activity, int requestCode) {
        getPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS}, requestCode);
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        getPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * For a permission denied with "don't ask again": says why the app needs it and, on the
     * user's word, opens the app's settings page (its result comes back under requestCode).
     */
    public static void ifDontAskAgain(Activity activity, String permission, int requestCode) {
        String title = activity.getString(R.string.permission_title);
        String message = activity.getString(R.string.permission_dont_ask_again_msg);
        JDialog.showDialog(activity, title, message, Gravity.CENTER,
                activity.getString(R.string.permission_go_setting), (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                },
                activity.getString(R.string.cancel), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
    }
}
