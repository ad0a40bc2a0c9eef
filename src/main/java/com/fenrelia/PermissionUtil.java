package com.fenrelia;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.fenrelia.permission.EasyPermissionsUtil;

import java.util.Arrays;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Walks through the permissions the app asks for, one at a time, through EasyPermissionsUtil,
 * and calls onSuccess once all are granted.
 */
public class PermissionUtil {
    public interface RequestPermissionSuccess {
        void onSuccess();
    }

    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    /** The next permission to check; callers reset it to 0 before a new check. */
    public static int currentPermissionIndex = 0;
    private static Activity activity;
    private static RequestPermissionSuccess success;

    public static void checkPer(Activity act, RequestPermissionSuccess onSuccess) {
        activity = act;
        success = onSuccess;
        EasyPermissionsUtil.getInstance().initEasyPermissionsUtil(act);
        checkNext();
    }

    private static void checkNext() {
        EasyPermissionsUtil util = EasyPermissionsUtil.getInstance();
        while (currentPermissionIndex < PERMISSIONS.length) {
            if (!util.hasPermissions(PERMISSIONS[currentPermissionIndex])) {
                util.requestPermissions(PERMISSIONS[currentPermissionIndex]);
                return;
            }
            currentPermissionIndex++;
        }
        success.onSuccess();
    }

    /**
     * Goes on after the answer: on to the next permission when granted, asked again when denied,
     * and left to the settings dialog when permanently denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (success == null) {
            return;
        }
        EasyPermissionsUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean denied = false;
        for (int result : grantResults) {
            denied |= result != PackageManager.PERMISSION_GRANTED;
        }
        if (!denied || !EasyPermissions.somePermissionPermanentlyDenied(activity, Arrays.asList(permissions))) {
            checkNext();
        }
    }

    /** Back from the settings screen: checks again. */
    public static void onActivityResult(int requestCode) {
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && success != null) {
            checkNext();
        }
    }
}
