/*
 * Implements ViewBinding with a MaterialCardView as its root, which the overridden getRoot returns
 * as stored.
 */
package com.norbelia.music.player.databinding;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

public final class HorizontalItemAlbumsBinding implements ViewBinding {
  private MaterialCardView root;

  @Override
  public MaterialCardView getRoot() {
    return root;
  }
}
