package com.norbelia.music.player.wxapi;

import wechat.WeChat;

/**
 * The app's component for the WeChat entries: hands each its WeChat API.
 */
public final class WXComponent implements WXEntryActivity_GeneratedInjector, WXPayEntryActivity_GeneratedInjector {
    @Override
    public void injectWXEntryActivity(WXEntryActivity activity) {
        activity.setApi(WeChat.createApi(activity));
    }

    @Override
    public void injectWXPayEntryActivity(WXPayEntryActivity activity) {
        activity.setApi(WeChat.createApi(activity));
    }
}
