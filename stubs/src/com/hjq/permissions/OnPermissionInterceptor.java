// Stand-in for XXPermissions (not served here): runs before the system prompt, e.g. to explain it.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface OnPermissionInterceptor {
    /** Runs request to go on to the system prompt; not running it drops the request. */
    void launchPermissionRequest(Activity activity, List<String> permissions, Runnable request);
}
