/*
 * Implements ViewBinding, with getRoot returning the private RelativeLayout kept in its root
 * field.
 */
package com.norbelia.music.player.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentArtistsBinding implements ViewBinding {
  private RelativeLayout root;

  @Override
  public RelativeLayout getRoot() {
    return root;
  }
}
