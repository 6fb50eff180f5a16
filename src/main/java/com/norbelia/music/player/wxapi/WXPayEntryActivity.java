/*
 * Empty final activity; all of its behaviour comes from its superclass Hilt_WXPayEntryActivity.
 */
package com.norbelia.music.player.wxapi;

public final class WXPayEntryActivity extends Hilt_WXPayEntryActivity {
}
