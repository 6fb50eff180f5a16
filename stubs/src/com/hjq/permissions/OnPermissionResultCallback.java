// Stand-in for XXPermissions (not served here): the newer callback, with both lists at once.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionResultCallback {
    void onResult(List<String> granted, List<String> denied);
}
