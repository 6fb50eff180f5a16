/*
 * Activity whose whole screen is the Compose content from YouthModComposables, set after the base
 * activity's own onCreate setup, with no parent composition.
 */
package com.norbelia.total.activity;

import android.os.Bundle;

import androidx.activity.compose.ComponentActivityKt;

import com.norbelia.total.activity.base.AGBaseActivity;

import screens.YouthModComposables;

public final class YouthModActivity extends AGBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentActivityKt.setContent(this, null, YouthModComposables.INSTANCE.getContent());
    }
}
