/*
 * Empty final activity; all of its behaviour comes from its superclass Hilt_WXEntryActivity.
 */
package com.norbelia.music.player.wxapi;

public final class WXEntryActivity extends Hilt_WXEntryActivity {
}
