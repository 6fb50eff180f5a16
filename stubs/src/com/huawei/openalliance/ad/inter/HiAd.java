// Stand-in for Huawei's ad SDK (not rebuilt): start-up members only; no ad is ever served.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public final class HiAd {
    private static final HiAd INSTANCE = new HiAd();

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    public void initLog(boolean enable, int level) {
    }
}
