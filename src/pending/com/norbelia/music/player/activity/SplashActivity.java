package com.norbelia.music.player.activity;

import android.os.Bundle;

import com.norbelia.music.player.MainActivity;
import com.norbelia.total.activity.base.BaseActivity;
import com.norbelia.total.bean.ActionBarAndStatusBar;

import navigation.ActivityLauncher;

/**
 * Full-screen entry screen that immediately hands off to MainActivity and shows no content of its
 * own.
 */
public final class SplashActivity extends BaseActivity {
    public static final int stable = BaseActivity.$stable;

    @Override
    public ActionBarAndStatusBar getActionBarAndStatusBar() {
        return ActionBarAndStatusBar.FullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLauncher.INSTANCE.launch(this, MainActivity.class);
    }
}
