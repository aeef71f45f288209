package com.dream.era.repair.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding type for its layout; it holds only the root view.
 */
public final class ActivityReadyBinding implements ViewBinding {
  private final View rootView;

  public ActivityReadyBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
