package com.norbelia.music.player.wxapi;

/**
 * Injects the WeChat pay entry's members; the app's component implements it.
 */
public interface WXPayEntryActivity_GeneratedInjector {
    void injectWXPayEntryActivity(WXPayEntryActivity activity);
}
