/*
 * Holds permission helpers and a process-wide singleton that carries one pending request callback.
 * A static table maps permission names to string resources, which label missing permissions in a
 * dialog message. isPermissionGranted and isStoragePermissionGranted query the current grant
 * state, and buildPermissionMessage joins labels for permissions that are both ungranted and
 * known. onRequestPermissionsResult consumes the callback that PermissionHelper stores, so each
 * runtime result is delivered to it at most once.
 */
package com.dream.era.repair.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dream.era.repair.R;

import java.util.HashMap;

public class PermissionManager {
    /**
     * Filled once by the static block below. Both external-storage permissions map to the same
     * storage label, and both calendar permissions share one label.
     */
    public static final HashMap<String, Integer> permissionMessageIds = new HashMap<>();
    /**
     * Callback awaiting a runtime request result, held until the result is delivered.
     */
    public OnRequestPermissionsCallback pendingCallback;

    static {
        permissionMessageIds.put("android.permission.ACCESS_COARSE_LOCATION", R.string.permission_location);
        permissionMessageIds.put("android.permission.READ_EXTERNAL_STORAGE", R.string.permission_storage);
        permissionMessageIds.put("android.permission.READ_MEDIA_IMAGES", R.string.permission_images);
        permissionMessageIds.put("android.permission.READ_MEDIA_VIDEO", R.string.permission_video);
        permissionMessageIds.put("android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_storage);
        permissionMessageIds.put("android.permission.READ_SMS", R.string.permission_sms);
        permissionMessageIds.put("android.permission.READ_CONTACTS", R.string.permission_contacts);
        permissionMessageIds.put("android.permission.CAMERA", R.string.permission_camera);
        permissionMessageIds.put("android.permission.READ_CALENDAR", R.string.permission_calendar);
        permissionMessageIds.put("android.permission.WRITE_CALENDAR", R.string.permission_calendar);
        permissionMessageIds.put("android.permission.RECORD_AUDIO", R.string.permission_record_audio);
    }

    public interface OnRequestPermissionsCallback {
        void onPermissionDenied(String permission);

        void onRequestResult(int result);
    }

    /**
     * The instance is created when getInstance first touches this holder, and class initialization
     * makes it a single instance.
     */
    public static class PermissionManagerHolder {
        public static final PermissionManager INSTANCE = new PermissionManager();
    }

    /**
     * Hands a runtime request's result to the pending callback, once: the first refused
     * permission to onPermissionDenied, else onRequestResult(0).
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // The field is cleared before any check, so a repeated result finds no callback even when
        // the arrays are null.
        OnRequestPermissionsCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null || permissions == null || grantResults == null) {
            return;
        }
        // Example: permissions {A, B} with grantResults {granted, denied} gives
        // onPermissionDenied(B). A grantResults array shorter than permissions counts the missing
        // entries as denied, and an empty permissions array gives onRequestResult(0).
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionDenied(permissions[i]);
                return;
            }
        }
        callback.onRequestResult(0);
    }

    public static boolean isStoragePermissionGranted(Context context) {
        return isPermissionGranted(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_VIDEO" : "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static PermissionManager getInstance() {
        return PermissionManagerHolder.INSTANCE;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // True only when the context is non-null, the name is non-empty and ContextCompat reports
        // the permission granted.
        return !(context == null || TextUtils.isEmpty(permission) || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED);
    }

    public static String buildPermissionMessage(Activity activity, String[] permissions) {
        // Null or empty input returns null; otherwise the result is a string, empty when nothing
        // qualifies.
        if (permissions == null || permissions.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int lastIndex = permissions.length - 1;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // Activity must be non-null once a known permission is ungranted, because getString is
            // called on it below.
            if (!isPermissionGranted(activity, permission) && permissionMessageIds.containsKey(permission)) {
                int messageId = permissionMessageIds.get(permission).intValue();
                if (messageId > 0) {
                    sb.append(activity.getString(messageId));
                    // Labels are joined with no separator. The full-width semicolon is added only
                    // when the last array entry contributes, e.g. an ungranted {READ_MEDIA_VIDEO}
                    // gives the video label followed by it.
                    if (i == lastIndex) {
                        sb.append("；");
                    }
                }
            }
        }
        return sb.toString();
    }
}
