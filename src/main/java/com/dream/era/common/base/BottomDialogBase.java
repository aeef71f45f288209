/*
 * Bare Dialog base that only forwards the context to Dialog.
 */
package com.dream.era.common.base;

import android.app.Dialog;
import android.content.Context;

public abstract class BottomDialogBase extends Dialog {
  public BottomDialogBase(Context context) {
    super(context);
  }

}
