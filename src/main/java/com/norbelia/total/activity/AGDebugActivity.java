/*
 * Debug screen: after the base activity's setup, it replaces the window content with the Compose
 * content held by DebugComposables and passes no parent composition.
 */
package com.norbelia.total.activity;

import android.os.Bundle;

import androidx.activity.compose.ComponentActivityKt;

import com.norbelia.total.activity.base.AGBaseActivity;

import screens.DebugComposables;

public final class AGDebugActivity extends AGBaseActivity {
    private final String debugTag;

    public AGDebugActivity() {
        this.debugTag = "AGAboutComposeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentActivityKt.setContent(this, null, DebugComposables.INSTANCE.getContent());
    }
}
