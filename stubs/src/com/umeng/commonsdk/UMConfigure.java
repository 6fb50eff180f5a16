// Stand-in for Umeng's common SDK (its classes fail bytecode verification on this JVM host):
// start-up member only; nothing is reported.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }
}
