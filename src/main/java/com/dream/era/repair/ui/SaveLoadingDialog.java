/*
 * Shows a non-cancellable progress dialog with a debounced cancel button that dismisses it; the
 * message replaces the layout text only when it is non-empty. A main-looper handler holds a
 * timeout runnable that dismisses the dialog. Every dismiss removes any pending post of that
 * runnable, so a queued timeout cannot fire after the dialog is closed.
 */
package com.dream.era.repair.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.Logger;
import com.dream.era.repair.R;

public class SaveLoadingDialog extends BaseDialog {

    public final String message;

    public TextView messageView;
    public TextView cancelButton;

    /**
     * message may be null or empty; initData then keeps the text from the layout.
     */
    public SaveLoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_save_loading;
    }

    @Override
    public final void initData() {
        messageView = findViewById(R.id.tv_message);
        cancelButton = findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        // With both cancel paths off, only the button, the timeout or code calling dismiss can
        // close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread whichever thread
     * posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            Logger.debug("SaveLoadingDialog", "initData() 超时，自动关闭");
            dismiss();
        }
    };

    @Override
    public final void dismiss() {
        super.dismiss();
        Logger.debug("SaveLoadingDialog", "dismiss() called;");
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public final void show() {
        super.show();
        Logger.debug("SaveLoadingDialog", "show() called;");
    }
}
