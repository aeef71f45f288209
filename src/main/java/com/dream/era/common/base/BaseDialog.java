/*
 * Gives dialogs a fixed creation sequence: onCreate inflates the subclass's layout, then calls
 * initViews, initListeners and initData in that order, each an empty hook a subclass may override.
 */
package com.dream.era.common.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

public abstract class BaseDialog extends Dialog {
  public final Context context;

  public BaseDialog(Context context) {
    super(context);
    this.context = context;
  }

  public abstract int getLayoutId();

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(LayoutInflater.from(this.context).inflate(getLayoutId(), null));
    initViews();
    initListeners();
    initData();
  }

  public void initData() {
  }

  public void initListeners() {
  }

  public void initViews() {
  }

}
