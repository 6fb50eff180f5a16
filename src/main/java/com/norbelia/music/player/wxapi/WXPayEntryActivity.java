package com.norbelia.music.player.wxapi;

import wechat.WXPayEntryBase;

public final class WXPayEntryActivity extends Hilt_WXPayEntryActivity {
    /**
     * Re-exposes the stable constant of WXPayEntryBase while extending Hilt_WXPayEntryActivity.
     */
    public static final int stable = WXPayEntryBase.$stable;
}
