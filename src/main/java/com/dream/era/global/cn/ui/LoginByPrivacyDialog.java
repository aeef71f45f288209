/*
 * Shows a modal consent dialog whose tip text holds two tappable phrases: one opens the privacy
 * policy page in a web view, the other opens the service agreement page. Its confirm and cancel
 * buttons report to an optional ICallback and then dismiss. initViews builds the styled text from
 * string resources and fills the view fields, and initListeners reads those fields, so initViews
 * must run first. Back press and outside touches cannot dismiss it.
 */
package com.dream.era.global.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.R;

public class LoginByPrivacyDialog extends BaseDialog {

    /**
     * Optional receiver of the user's choice; when null the buttons only dismiss.
     */
    public ICallback callback;

    public LoginByPrivacyDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        TextView titleText = findViewById(R.id.tv_title);
        agreementText = findViewById(R.id.tv_tips);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        String agreementInfo = UIUtils.getString(R.string.agree_info);


        // A phrase missing from agree_info gives -1, which is clamped to 0 so the span starts at
        // the beginning of the text instead of throwing. An empty phrase gets length 1 so its span
        // still covers one character.
        int privacyIndex = agreementInfo.indexOf(UIUtils.getString(R.string.privacy_text));
        privacyIndex = privacyIndex < 0 ? 0 : privacyIndex;
        int privacyLength = UIUtils.getString(R.string.privacy_text).length();
        privacyLength = privacyLength == 0 ? 1 : privacyLength;

        int serviceAgreementIndex = agreementInfo.indexOf(UIUtils.getString(R.string.service_agreement));
        serviceAgreementIndex = serviceAgreementIndex < 0 ? 0 : serviceAgreementIndex;
        int serviceAgreementLength = UIUtils.getString(R.string.service_agreement).length();
        serviceAgreementLength = serviceAgreementLength == 0 ? 1 : serviceAgreementLength;
        builder.append(agreementInfo);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url = GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_PRIVACY_POLICY);
                String title = UIUtils.getString(R.string.privacy_text);

                // The cast requires the dialog to have been built with an Activity context.
                GlobalCnConfigManager.openWebView((Activity) context, url, title);
            }
        }, privacyIndex, privacyIndex + privacyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url = GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_SERVICE_AGREEMENT);
                String title = UIUtils.getString(R.string.service_agreement);

                GlobalCnConfigManager.openWebView((Activity) context, url, title);
            }
        }, serviceAgreementIndex, serviceAgreementIndex + serviceAgreementLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(builder);
        // One color span runs from the start of the privacy phrase to the end of the service
        // phrase, so text between them is colored too. With privacy at index 10 and a 6-character
        // agreement phrase at 20, characters 10 through 25 are colored.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.purple_tips_link_text)), privacyIndex, serviceAgreementIndex + serviceAgreementLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what makes the clickable spans respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text again makes the color span, added after the first setText, visible.
        agreementText.setText(builder);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_login_by_privacy;
    }

    public TextView agreementText, confirmButton, cancelButton;
    public static final int DEFAULT_FLAG = 0;
}
