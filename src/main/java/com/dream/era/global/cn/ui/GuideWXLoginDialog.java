/*
 * A dialog that invites the user to log in. Its login button starts WXLoginActivity and closes the
 * dialog, and its close button only dismisses it. Touches outside the dialog do not dismiss it.
 * initViews finds the two views, and initData attaches their listeners.
 */
package com.dream.era.global.cn.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.global.cn.R;

public class GuideWXLoginDialog extends BaseDialog {
    public static final int DEFAULT_INDEX = 0;
    public ImageView closeButton;
    public TextView loginButton;

    public GuideWXLoginDialog(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.guide_login_wx_dialog_view;
    }

    @Override
    public final void initViews() {
        closeButton = findViewById(R.id.close);
        loginButton = findViewById(R.id.login_button);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Needs initViews to have run first, since it uses the views that initViews finds; otherwise
     * both buttons would still be null here.
     */
    @Override
    public final void initData() {
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                GuideWXLoginDialog.this.dismiss();
            }
        });

        loginButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The activity is started from the dialog's context with no extra flags, so that
                // context needs to be an Activity for the start to succeed.
                context.startActivity(new Intent(context, WXLoginActivity.class));
                GuideWXLoginDialog.this.dismiss();
            }
        });
    }
}
