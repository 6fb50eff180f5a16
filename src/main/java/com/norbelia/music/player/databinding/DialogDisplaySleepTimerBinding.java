/*
 * Implements ViewBinding by returning its private NestedScrollView root field from the overridden
 * getRoot.
 */
package com.norbelia.music.player.databinding;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class DialogDisplaySleepTimerBinding implements ViewBinding {
  private NestedScrollView root;

  @Override
  public NestedScrollView getRoot() {
    return root;
  }
}
