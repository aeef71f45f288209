/*
 * Checks and requests the one storage permission the app asks for: video-media read on Android 13
 * and later, external-storage write below that. requestStoragePermission reports success at once
 * when that permission is already held. Otherwise it wraps the caller's callback so that a denial
 * first shows a dialog pointing to the app's settings page, then forwards to the caller. On
 * Android 6 and later the request goes to the system and the wrapper waits in PermissionManager's
 * pendingCallback; on older releases the install-time grant is checked right away.
 */
package com.dream.era.repair.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dream.era.common.utils.Logger;
import com.dream.era.repair.BaseActivity;
import com.dream.era.repair.R;

public class PermissionHelper {
    /**
     * Passed to Activity.requestPermissions; the shown result handler does not compare it.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * A null context is logged and answered with false before PermissionManager is reached.
     */
    public static boolean isStoragePermissionGranted(Context context) {
        if (context == null) {
            Logger.e("PermissionHelper", "checkStorageAndFloatPermission() context为空了，返回false");
            return false;
        }
        return PermissionManager.isStoragePermissionGranted(context);
    }

    /**
     * The callback must be non-null when the permission is already held, since that branch calls
     * it directly; the wrapper below checks for null before forwarding.
     */
    public static void requestStoragePermission(final BaseActivity activity, PermissionManager.OnRequestPermissionsCallback callback) {
        if (PermissionManager.isStoragePermissionGranted(activity)) {
            callback.onRequestResult(0);
        } else {
            int sdkInt = Build.VERSION.SDK_INT;
            // Picks the same permission that isStoragePermissionGranted checks, so a grant here
            // makes the next check pass.
            final String[] permissions = {sdkInt >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_VIDEO" : "android.permission.WRITE_EXTERNAL_STORAGE"};
            // Adds the settings dialog on denial and otherwise passes results straight through to
            // the caller's callback.
            PermissionManager.OnRequestPermissionsCallback requestCallback = new PermissionManager.OnRequestPermissionsCallback() {
                @Override
                public final void onPermissionDenied(String permission) {
                    Logger.d("PermissionManager", "tryShowPermissionDialog called()");
                    try {
                        // The format is filled with the text from buildPermissionMessage. If that
                        // text is empty, because no requested permission is both ungranted and
                        // labelled, no dialog is shown.
                        String format = activity.getResources().getString(R.string.permission_dialog_format);
                        String description = PermissionManager.buildPermissionMessage(activity, permissions);
                        if (!TextUtils.isEmpty(description)) {
                            String message = String.format(format, description);
                            Logger.d("PermissionManager", "tryShowPermissionDialog description 不为空，尝试弹窗");
                            // Opens the app's system settings page so the user can grant the permission there
                            DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    try {
                                        Uri uri = Uri.parse("package:" + activity.getPackageName());
                                        activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            Logger.d("PermissionManager", "showSimpleDialog() called()");
                            Dialog dialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.go_to_settings, settingsListener)
                                    .setNegativeButton(R.string.cancel, null).create();
                            // Touching outside does not dismiss it, so the user must choose
                            // settings or cancel.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            Logger.d("PermissionManager", "tryShowPermissionDialog 没有找到权限文案，permissions = " + permissions);
                        }
                    } catch (Throwable e) {
                        // Any failure while building or showing the dialog is logged and
                        // swallowed, so the denial still reaches the caller below.
                        Logger.e("PermissionManager", e.getMessage());
                    }
                    // The caller hears of the denial as soon as the dialog is shown, not after the
                    // user answers it.
                    PermissionManager.OnRequestPermissionsCallback onRequestPermissionsCallback = callback;
                    if (onRequestPermissionsCallback != null) {
                        onRequestPermissionsCallback.onPermissionDenied(permission);
                    }
                }

                @Override
                public final void onRequestResult(int result) {
                    PermissionManager.OnRequestPermissionsCallback onRequestPermissionsCallback = callback;
                    if (onRequestPermissionsCallback != null) {
                        onRequestPermissionsCallback.onRequestResult(result);
                    }
                }
            };
            Logger.d("PermissionManager", "requestPermissions() called; ");
            if (activity != null) {
                try {
                    if (sdkInt >= Build.VERSION_CODES.M) {
                        // Runtime request; the callback is kept until the result is delivered
                        activity.requestPermissions(permissions, REQUEST_CODE);
                        // Held strongly, so the callback is still there when the result arrives.
                        PermissionManager.getInstance().pendingCallback = requestCallback;
                    } else {
                        // Before runtime permissions, only check what was granted at install time
                        for (String permission : permissions) {
                            if (!TextUtils.isEmpty(permission)) {
                                try {
                                    // A permission counts as denied unless checkPermission reports
                                    // it granted for this process. The first denied one ends the
                                    // request through onPermissionDenied.
                                    if (activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                                        continue;
                                    }
                                } catch (Throwable e) {
                                    Logger.e("Logger", e.getMessage());
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        continue;
                                    }
                                }
                                requestCallback.onPermissionDenied(permission);
                                return;
                            }
                        }
                        // Reached only when every non-empty permission passed. The result code is
                        // 2002 here, unlike the 0 used for an already-held or runtime grant.
                        requestCallback.onRequestResult(2002);
                    }
                } catch (Throwable e) {
                    // If the request itself throws, the error is only logged and neither callback
                    // is called.
                    Logger.e("PermissionManager", e.getMessage(), e);
                }
            } else {
                Logger.d("PermissionManager", "requestPermissions() params is null; return");
            }
        }
    }
}
