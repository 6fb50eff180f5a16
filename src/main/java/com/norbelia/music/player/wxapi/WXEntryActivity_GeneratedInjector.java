package com.norbelia.music.player.wxapi;

/**
 * Injects the WeChat login entry's members; the app's component implements it.
 */
public interface WXEntryActivity_GeneratedInjector {
    void injectWXEntryActivity(WXEntryActivity activity);
}
