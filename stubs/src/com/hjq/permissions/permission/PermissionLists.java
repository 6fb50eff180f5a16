// Stand-in for XXPermissions (not served here): the permissions this app asks for, by name.
package com.hjq.permissions.permission;

import android.Manifest;

public final class PermissionLists {
    private PermissionLists() {
    }

    public static String getReadMediaImagesPermission() {
        return Manifest.permission.READ_MEDIA_IMAGES;
    }

    public static String getReadMediaVisualUserSelectedPermission() {
        return Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
    }

    public static String getReadExternalStoragePermission() {
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
