/*
 * A dialog that offers the feedback email. Tapping its feedback button copies the feedback-email
 * URL from the config manager to the clipboard through the app config, shows a toast and
 * dismisses. The close button, or a touch outside the dialog, dismisses it without copying.
 * getLayoutId supplies the layout, and initViews both finds the views and attaches their
 * listeners.
 */
package com.dream.era.global.cn.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.global.api.config.GlobalConfig;
import com.dream.era.global.api.config.IAppConfig;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.R;

public class FeedbackVipGuideDialog extends BaseDialog {
    public static final int DEFAULT_INDEX = 0;
    public ImageView closeButton;
    public TextView feedbackButton;

    public FeedbackVipGuideDialog(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.guide_feedback_vip_dialog_view;
    }

    @Override
    public final void initViews() {
        closeButton = findViewById(R.id.close);
        feedbackButton = findViewById(R.id.dialog_feedback_button);
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                FeedbackVipGuideDialog.this.dismiss();
            }
        });
        // Unlike the WeChat login guide, this dialog can be dismissed by touching outside it.
        setCanceledOnTouchOutside(true);

        feedbackButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                final String feedbackUrl = GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_FEEDBACK_EMAIL);
                // If either the global config or its app config is null, nothing is copied, yet
                // the toast still appears and the dialog still closes.
                GlobalConfig globalConfig = GlobalCnConfigManager.globalConfig;
                if (globalConfig != null) {
                    IAppConfig appConfig = globalConfig.appConfig;
                    if (appConfig != null) {
                        appConfig.copyToClipboard(feedbackUrl);
                    }
                }
                XBToast.makeText(context, Toast.LENGTH_SHORT, UIUtils.getString(R.string.feedback_vip_toast)).show();
                FeedbackVipGuideDialog.this.dismiss();
            }
        });
    }
}
