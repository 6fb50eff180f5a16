package com.norbelia.total.activity;

import android.os.Bundle;

import compose.ContentSetter;

import screens.DebugComposables;

public final class AGDebugActivity extends DebugBaseActivity {
    private final String debugTag;

    public AGDebugActivity() {
        this.debugTag = "AGAboutComposeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content comes entirely from DebugComposables; the activity adds no views of its own.
        ContentSetter.setContent(this, null, DebugComposables.INSTANCE.getContent(), 1, null);
    }
}
