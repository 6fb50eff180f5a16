package com.norbelia.music.player.wxapi;

import wxentry.WXEntryBase;

public final class WXEntryActivity extends Hilt_WXEntryActivity {
    /**
     * Re-exposes the stable constant of WXEntryBase while extending Hilt_WXEntryActivity.
     */
    public static final int stable = WXEntryBase.$stable;
}
