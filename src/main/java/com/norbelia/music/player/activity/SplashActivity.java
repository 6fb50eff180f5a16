/*
 * Entry screen shown in full-screen style that, once the base activity's setup is done, passes
 * straight on to MainActivity through ActivityLauncher and holds no state of its own.
 */
package com.norbelia.music.player.activity;

import android.os.Bundle;

import com.norbelia.music.player.MainActivity;
import com.norbelia.total.activity.base.AGBaseActivity;
import com.norbelia.total.bean.ActionBarAndStatusBar;

import navigation.ActivityLauncher;

public final class SplashActivity extends AGBaseActivity {
    @Override
    public ActionBarAndStatusBar getActionBarStyle() {
        return ActionBarAndStatusBar.FullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLauncher.INSTANCE.launch(this, MainActivity.class);
    }
}
