/*
 * Implements ViewBinding by keeping a CoordinatorLayout in its root field and returning it from
 * getRoot.
 */
package com.norbelia.music.player.databinding;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
  private CoordinatorLayout root;

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }
}
