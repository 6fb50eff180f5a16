package com.norbelia.music.player.wxapi;

import wechat.AppRegisterBase;

/**
 * Adds nothing to AppRegisterBase and only re-exposes its stable constant.
 */
public final class AppRegister extends AppRegisterBase {
    public static final int stable = AppRegisterBase.$stable;
}
