package com.norbelia.total.activity;

import android.os.Bundle;

import compose.ContentSetter;

import screens.YouthModComposables;

public final class YouthModActivity extends YouthModBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen content comes entirely from YouthModComposables, set after base setup.
        ContentSetter.setContent(this, null, YouthModComposables.INSTANCE.getContent(), 1, null);
    }
}
