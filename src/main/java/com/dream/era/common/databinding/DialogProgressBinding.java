package com.dream.era.common.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * Holds only the root view that the ViewBinding type requires.
 */
public final class DialogProgressBinding implements ViewBinding {
  private final View rootView;

  public DialogProgressBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
