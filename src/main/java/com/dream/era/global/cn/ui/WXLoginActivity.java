/*
 * Shows a WeChat sign-in screen where the user must accept the privacy policy and service
 * agreement before WeChat authorization starts. onCreate wires the views: an agreement sentence
 * with two links that open web pages, a checkbox and its label that toggle privacyAgreed, and a
 * login button that either starts login or first shows LoginByPrivacyDialog. startWxLogin blocks
 * repeat requests with the shared loginLoading flag, hands a WxLoginListener to WeiXinManager and
 * sends a SendAuth request. Every listener callback clears the flag; success refreshes settings,
 * then shows a toast and closes the screen.
 */
package com.dream.era.global.cn.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.global.api.api.ISettingsListener;
import com.dream.era.global.api.config.GlobalConfig;
import com.dream.era.global.api.config.IAppConfig;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.R;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.repair.wxapi.IWXLoginListener;
import com.dream.era.repair.wxapi.WeiXinManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Fields are public so the static startWxLogin and the nested listener can read and write them
 * through an activity reference.
 */
public class WXLoginActivity extends BaseActivity {

    private static final String TAG = "WXLoginInActivity";

    public TextView loginButton;

    public ImageView logoImage;

    /**
     * Its selected state mirrors privacyAgreed; both toggle handlers and the dialog's confirm keep
     * the two equal.
     */
    public ImageView agreeCheckBox;

    // 是否同意了《隐私协议》和《服务协议》
    public boolean privacyAgreed;

    public TextView agreeLabel;

    public TextView policyText;

    // 是否处于等待登录中
    public volatile boolean loginLoading;

    // 主线程Handler，用于延迟重置登录状态及在主线程弹出提示
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_login);
        LinearLayout top_bar = findViewById(R.id.top_bar);
        agreeCheckBox = findViewById(R.id.iv_privacy_checkbox);
        logoImage = findViewById(R.id.img_logo);

        agreeLabel = findViewById(R.id.tv_privacy_agree_label);
        policyText = findViewById(R.id.tv_privacy_policy);
        loginButton = findViewById(R.id.btn_wx_login);
        // The logo changes only when the global config, its app config and the icon all exist;
        // otherwise the layout's default image stays.
        GlobalConfig globalConfig = GlobalCnConfigManager.globalConfig;
        IAppConfig appConfig = globalConfig != null ? globalConfig.appConfig : null;
        if (appConfig != null) {
            Drawable drawable = appConfig.getIcon();
            if (drawable != null) {
                logoImage.setImageDrawable(drawable);
            }
        }
        TextView close = findViewById(R.id.tv_close);
        close.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                finish();
            }
        });

        SpannableStringBuilder spannable = new SpannableStringBuilder();

        String head = UIUtils.getString(R.string.login_agree_tips_repair);
        // Finds each title inside the full sentence to place the link spans. A missing title
        // (indexOf gives -1) falls back to index 0, and an empty title gets length 1 so the span
        // is never zero-width. Example: in "Agree to Privacy Policy and Service Agreement",
        // Privacy Policy starts at 9 with length 14, so its span covers 9 to 23.
        int privacyStart = head.indexOf(UIUtils.getString(R.string.privacy_policy));
        privacyStart = privacyStart < 0 ? 0 : privacyStart;
        int privacyLen = UIUtils.getString(R.string.privacy_policy).length();
        privacyLen = privacyLen == 0 ? 1 : privacyLen;

        // Same fallback rules as the privacy title. EXCLUSIVE_EXCLUSIVE keeps text inserted at a
        // span's edges out of that span.
        int serviceStart = head.indexOf(UIUtils.getString(R.string.service_agreement));
        serviceStart = serviceStart < 0 ? 0 : serviceStart;
        int serviceLen = UIUtils.getString(R.string.service_agreement).length();
        serviceLen = serviceLen == 0 ? 1 : serviceLen;
        spannable.append(head);
        // The URL is looked up when the link is tapped, not when the screen is built, and the page
        // is titled with the same string that was searched for.
        spannable.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        String url =
                                GlobalCnConfigManager.getWebViewUrl(
                                        WebViewType.TYPE_PRIVACY_POLICY);
                        String title = UIUtils.getString(R.string.privacy_policy);
                        GlobalCnConfigManager.openWebView(WXLoginActivity.this, url, title);
                    }
                },
                privacyStart,
                privacyStart + privacyLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        String url =
                                GlobalCnConfigManager.getWebViewUrl(
                                        WebViewType.TYPE_SERVICE_AGREEMENT);
                        String title = UIUtils.getString(R.string.service_agreement);
                        GlobalCnConfigManager.openWebView(WXLoginActivity.this, url, title);
                    }
                },
                serviceStart,
                serviceStart + serviceLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyText.setText(spannable);
        // The color runs from the privacy start to the service end, so the words between the two
        // titles are colored too when privacy comes first. It is added after the first setText, so
        // the second setText is what shows it.
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.agree_blue)),
                privacyStart,
                serviceStart + serviceLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
        // links would not respond.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setText(spannable);
        agreeCheckBox.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public final void doClick(View v) {
                        // Toggles the box and copies its new state into privacyAgreed, so the flag
                        // matches what the checkbox shows.
                        agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
                        privacyAgreed = agreeCheckBox.isSelected();
                    }
                });
        agreeLabel.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public final void doClick(View v) {
                        agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
                        privacyAgreed = agreeCheckBox.isSelected();
                    }
                });
        loginButton.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public final synchronized void doClick(View v) {
                        // Without prior agreement the dialog appears instead. Only its confirm
                        // marks agreement, checks the box and continues to login; cancel changes
                        // nothing.
                        if (privacyAgreed) {
                            startWxLogin(WXLoginActivity.this);
                        } else {
                            LoginByPrivacyDialog dialog =
                                    new LoginByPrivacyDialog(WXLoginActivity.this);
                            dialog.callback =
                                    new ICallback() {
                                        @Override
                                        public void onConfirm() {
                                            Logger.d(TAG, "同意隐私政策，并登录");
                                            privacyAgreed = true;
                                            agreeCheckBox.setSelected(true);
                                            startWxLogin(WXLoginActivity.this);
                                        }

                                        @Override
                                        public void onCancel() {}
                                    };
                            dialog.show();
                        }
                    }
                });
    }

    // 发起微信登录
    public static void startWxLogin(WXLoginActivity activity) {
        // While a request is pending this returns at once. The flag is set first and cleared by
        // whichever comes first: a listener callback or the reset posted to the main looper 2000
        // ms later. That reset frees the button even if WeChat never answers.
        Logger.d(TAG, "同意了隐私协议，执行微信登录");
        if (activity.loginLoading) {
            Logger.d(TAG, "登录执行中，return");
            return;
        }
        activity.loginLoading = true;
        // 2秒后重置登录状态，防止卡住
        activity.mainHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "延迟2秒执行，赋值mIsLoginLoading 为false，防止卡住");
                        activity.loginLoading = false;
                    }
                },
                2000);
        WeiXinManager wxApi = WeiXinManager.getInstance();
        WxLoginListener loginListener = new WxLoginListener(activity);
        // If WeChat is not installed, the not-installed handler runs directly: it clears the flag,
        // shows a toast and closes this screen, and no request is sent.
        if (!AppUtils.isWeChatInstalled(GlobalCnConfigManager.application)) {
            loginListener.onWxAppNotInstalled();
        } else {
            // The listener is stored on the shared WeiXinManager before the request is sent, so
            // callbacks that arrive later reach this activity.
            wxApi.loginListener = loginListener;
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo is the WeChat scope that asks for user-info authorization.
            req.scope = "snsapi_userinfo";
            req.state = "xiaobailuping_wx_login";
            wxApi.api.sendReq(req);
        }
    }

    /**
     * Holds an explicit activity reference; each callback resets loginLoading so a new attempt is
     * possible.
     */
    static class WxLoginListener implements IWXLoginListener {
        private final WXLoginActivity activity;

        WxLoginListener(WXLoginActivity activity) {
            this.activity = activity;
        }

        /**
         * Not part of the listener interface; only startWxLogin calls it.
         */
        public void onWxAppNotInstalled() {
            Logger.d(TAG, "onNotInstalled()");
            activity.loginLoading = false;
            String msg = UIUtils.getString(R.string.wechat_check_your_install);
            showWxToast(activity, msg);
            activity.finish();
        }

        /**
         * Client success, cancel and auth-cancel only clear the flag and leave the screen open.
         */
        @Override
        public void onClientSuccess(String msg) {
            Logger.d(TAG, "onWXClientSuccess()");
            activity.loginLoading = false;
        }

        @Override
        public void onCancel() {
            Logger.d(TAG, "onCancel() ");
            activity.loginLoading = false;
        }

        @Override
        public void onAuthCancel() {
            Logger.d(TAG, "onDenied() ");
            activity.loginLoading = false;
        }

        /**
         * An error clears the flag and shows a generic login-error toast; the screen stays open.
         */
        @Override
        public void onError(String msg) {
            Logger.d(TAG, "onError(), msg = " + msg);
            activity.loginLoading = false;
            String msgStr = UIUtils.getString(R.string.errorLogin);
            showWxToast(activity, msgStr);
        }

        @Override
        public void onSuccess(String code) {
            Logger.d(TAG, "onSuccess() 微信登录成功，请求更新会员信息");
            activity.loginLoading = false;
            SettingsManager.getInstance()
                    .refreshSettings(
                            new ISettingsListener() {
                                @Override
                                public void onResult(int code, String errorMsg) {
                                    Logger.d(TAG, "onFailed(); code = " + code + ", errorMsg = " + errorMsg);
                                    String msgStr = UIUtils.getString(R.string.service_offline);
                                    showWxToast(activity, msgStr);
                                    activity.finish();
                                }

                                @Override
                                public void onFinished() {
                                    Logger.d(TAG, "onSuccess(); 服务端登录成功，拉取会员信息成功，关闭页面");
                                    String msgStr = UIUtils.getString(R.string.login_success);
                                    showWxToast(activity, msgStr);
                                    activity.finish();
                                }
                            });
        }
    }

    public static void showWxToast(WXLoginActivity activity, String text) {
        // Callbacks may run off the main thread; in that case the toast is posted to mainHandler
        // instead of shown directly.
        if (UIUtils.isMainThread()) {
            XBToast.makeText(activity, Toast.LENGTH_SHORT, text).show();
        } else {
            activity.mainHandler.post(
                    () ->
                            XBToast.makeText(activity, Toast.LENGTH_SHORT, text)
                                    .show());
        }
    }
}
