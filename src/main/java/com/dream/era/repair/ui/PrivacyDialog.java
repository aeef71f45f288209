/*
 * Shows a non-cancellable consent dialog whose body text links two phrases to web pages. initViews
 * finds both phrases in the content string and turns each into a clickable span that opens
 * WebViewActivity with its URL and title. It also colours the range from the first phrase's start
 * to the second phrase's end. Agreeing stores "key_privacy_agree" as true and calls onConfirm,
 * while declining only calls onCancel; both report an event and dismiss. initListeners uses the
 * buttons found in initViews, so it must run after it.
 */
package com.dream.era.repair.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.repair.R;
import com.dream.era.repair.utils.XBEventUtils;
import com.dream.era.repair.webview.WebViewActivity;

public class PrivacyDialog extends BaseDialog {
    /**
     * 回调
     */
    public ICallback callback;

    public TextView contentView;
    public TextView agreeButton;
    public TextView disagreeButton;

    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_privacy;
    }

    @Override
    public final void initViews() {
        TextView mTitle = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        agreeButton = findViewById(R.id.tv_agree);
        disagreeButton = findViewById(R.id.tv_disagree);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        final String content = context.getString(R.string.xb_ys_tv_content);
        int startProtocol = content.indexOf(context.getString(R.string.xb_ys_yhxy));
        // A phrase missing from the content gives index -1, which is clamped to 0 so the span
        // starts at the beginning of the text instead of failing.
        if (startProtocol < 0) {
            startProtocol = 0;
        }
        int protocolLength = context.getString(R.string.xb_ys_yhxy).length();
        int privacyPolicyLength = context.getString(R.string.xb_ys_ysxy).length();
        // Zero lengths become 1 so each span covers at least one character; for example, a
        // 4-character phrase found at index 10 spans 10 to 14.
        protocolLength = protocolLength == 0 ? 1 : protocolLength;
        privacyPolicyLength = privacyPolicyLength == 0 ? 1 : privacyPolicyLength;
        int startPrivacyPolicy = content.indexOf(context.getString(R.string.xb_ys_ysxy));
        if (startPrivacyPolicy < 0) {
            startPrivacyPolicy = 0;
        }
        spannableStringBuilder.append(content);
        ClickableSpan clickableSpanProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The cast requires the dialog to be built with an Activity context.
                context.startActivity(WebViewActivity.buildIntent((Activity) context, UIUtils.getString(R.string.xb_ys_url),
                        UIUtils.getString(R.string.xb_ys_yhxy)));
            }
        };

        spannableStringBuilder.setSpan(clickableSpanProtocol, startProtocol, startProtocol + protocolLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(WebViewActivity.buildIntent((Activity) context, UIUtils.getString(R.string.xb_ys_url2),
                        UIUtils.getString(R.string.xb_ys_ysxy)));
            }
        };
        spannableStringBuilder.setSpan(clickableSpanPrivacyPolicy, startPrivacyPolicy, startPrivacyPolicy + privacyPolicyLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(spannableStringBuilder);
        // The colour runs from the agreement phrase's start to the privacy phrase's end, so the
        // agreement phrase must come first in the content.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.xb_col_fc)), startProtocol,
                startPrivacyPolicy + privacyPolicyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes taps reach the clickable spans.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spannableStringBuilder);
        XBEventUtils.reportPrivacyDialog("xb_show");
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListeners() {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = SharePrefHelper.getInstance().preferences;
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // apply updates the in-memory value at once, so code run by onConfirm already
                    // reads the key as true.
                    editor.putBoolean("key_privacy_agree", true);
                    editor.apply();
                }
                // callback may be null; the agreement is still stored and the dialog dismissed.
                if (callback != null) {
                    callback.onConfirm();
                }
                XBEventUtils.reportPrivacyDialog("xb_ok");
                dismiss();
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining writes nothing, so the agreement key stays as it was.
                if (callback != null) {
                    callback.onCancel();
                }
                XBEventUtils.reportPrivacyDialog("xb_no");
                dismiss();
            }
        });
    }

}
