/*
 * Runs Hilt member injection for WXEntryActivity once per instance: the constructor registers a
 * listener that fires when the activity's context becomes available, and injectIfNeeded takes the
 * injector from this object's component and injects this instance into it.
 */
package com.norbelia.music.player.wxapi;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.norbelia.total.activity.login.BaseWXLoginEntryActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_WXEntryActivity extends BaseWXLoginEntryActivity {
  private boolean injected = false;

  Hilt_WXEntryActivity() {
    setupInjection();
  }

  private void setupInjection() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            injectIfNeeded();
          }
        });
  }

  @Override
  protected void injectIfNeeded() {
    if (!injected) {
      // The flag is set before the injection call, so later calls, from the listener or elsewhere,
      // do nothing, and an injection that fails is not retried.
      injected = true;
      ((WXEntryActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent())
          .injectWXEntryActivity((WXEntryActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
