package com.norbelia.music.player.wxapi;

import wechat.AppRegisterBase;

/**
 * The manifest's WeChat registration receiver; AppRegisterBase does the work.
 */
public final class AppRegister extends AppRegisterBase {
}
