/*
 * Implements ViewBinding; getRoot hands back the LinearLayout kept in its root field.
 */
package com.norbelia.music.player.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ItemSongsBinding implements ViewBinding {
  private LinearLayout root;

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
