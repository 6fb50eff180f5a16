// Stand-in for XXPermissions (not served here): the callback of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some were granted; allGranted when every asked permission was. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** Some were refused; doNotAskAgain when the system will not ask for them again. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
