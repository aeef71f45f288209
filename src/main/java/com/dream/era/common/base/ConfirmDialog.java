/*
 * Two-button confirmation dialog that shows a title and message and reports the choice through an
 * ICallback. BaseDialog.onCreate calls initViews before initListeners, so the button views are
 * found before their listeners are set. Either button then calls the callback, if one was given,
 * and dismisses the dialog.
 */
package com.dream.era.common.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dream.era.common.CommonConfig;
import com.dream.era.common.R;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.manager.CommonManager;

public class ConfirmDialog extends BaseDialog {
  public final ICallback callback;

  public enum Style {
    COMMON,
    WHITE,
    CENTER
  }

  /**
   * Fixed to COMMON, so getLayoutId returns dialog_confirm; the WHITE and CENTER layouts are
   * picked only if this value changes.
   */
  public final Style style = Style.COMMON;
  public final String title;
  public final String message;
  public TextView titleView;
  public TextView messageView;
  public TextView confirmButton;
  public TextView cancelButton;

  @Override
  public final int getLayoutId() {
    if (style == Style.WHITE) {
      return R.layout.dialog_confirm_white;
    }
    return style == Style.CENTER ? R.layout.dialog_confirm_center : R.layout.dialog_confirm;
  }

  @Override
  public final void initData() {
  }

  @Override
  public final void initListeners() {
    // Confirm goes through DebouncingOnClickListener and its doClick hook, while cancel uses a
    // plain click listener.
    confirmButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View view) {
        if (callback != null) {
          callback.onConfirm();
        }
        dismiss();
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        if (callback != null) {
          callback.onCancel();
        }
        dismiss();
      }
    });
  }

  @Override
  public final void initViews() {
    confirmButton = findViewById(R.id.confirm_dialog_confirm);
    cancelButton = findViewById(R.id.confirm_dialog_cancel);
    titleView = findViewById(R.id.confirm_dialog_title);
    messageView = findViewById(R.id.confirm_dialog_message);
    titleView.setText(title);
    messageView.setText(message);
    // Button labels come from the shared CommonConfig; an empty or null name falls back to the
    // English word, so an unset cancelName shows "cancel".
    CommonConfig commonConfig = CommonManager.commonConfig;
    String confirmName = commonConfig.confirmName;
    String cancelName = commonConfig.cancelName;
    if (TextUtils.isEmpty(confirmName)) {
      confirmName = "confirm";
    }
    if (TextUtils.isEmpty(cancelName)) {
      cancelName = "cancel";
    }
    confirmButton.setText(confirmName);
    cancelButton.setText(cancelName);
  }

  public ConfirmDialog(Context context, String title, String message, ICallback callback) {
    super(context);
    this.callback = callback;
    this.title = title;
    this.message = message;
  }
}
