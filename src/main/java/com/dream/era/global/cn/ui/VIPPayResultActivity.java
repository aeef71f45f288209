/*
 * Shows the outcome of a WeChat payment by polling the order state for
 * WeiXinManager.lastOutTradeNo on a background thread. onCreate starts the first poll through
 * PollRunnable; each pending or unreadable answer schedules another try on pollHandler after
 * pollDelayMillis, and PollDelayRunnable moves that retry off the main thread again. A paid state
 * refreshes settings and reports the purchase with VIPActivity2.paidVipBean and fromSource, a
 * failed state stops polling, and showMessage puts each result text on the main thread. The back
 * key and back button defer to the app config's pay-result hooks.
 */
package com.dream.era.global.cn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.api.ISettingsListener;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.R;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.utils.EventUtils;
import com.dream.era.global.cn.vip.VipBean;
import com.dream.era.repair.wxapi.WeiXinManager;

import org.json.JSONObject;

/**
 * 支付结果页面
 */
public class VIPPayResultActivity extends BaseActivity {
    private static final String TAG = "VIPPayResultActivity";

    public ImageView backButton;
    public TextView closeTextView;
    public TextView finishTextView;
    public TextView statusTextView;
    public final Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts down once per poll, and polling stops only once it is below zero, so the default 10
     * allows 11 requests (10 down to 0).
     */
    public volatile int remainingPolls = 10;
    /**
     * Delay between polls in milliseconds; 11 requests with 15000 between them span about 150
     * seconds plus request time.
     */
    public volatile long pollDelayMillis = 15000;

    /**
     * Blocking network call meant for a worker thread; each call either ends polling on a paid or
     * failed state or schedules exactly one retry.
     */
    public final void pollOrderState() {
        // Once the budget is spent it returns without rescheduling, leaving the status text as it
        // last was.
        if (remainingPolls < 0) {
            return;
        }
        --remainingPolls;
        try {
            // The trade number is read statically from WeiXinManager, so this polls whichever
            // number that holds at the time.
            String response = NetWorKManager.getOrderState(WeiXinManager.lastOutTradeNo);
            if (!TextUtils.isEmpty(response)) {
                JSONObject data = new JSONObject(response);
                boolean success = data.optBoolean("success", false);
                if (success) {
                    JSONObject innerData = data.optJSONObject("data");
                    if (innerData != null) {
                        //1：已支付 2：支付失败 0：未支付
                        int payState = innerData.optInt("payState", 0);
                        // A missing payState counts as 0, unpaid, and is retried like any other
                        // pending answer.
                        if (payState == 1) {//支付成功
                            Logger.d(TAG, "doRequest() 支付成功，调用刷新settings");
                            // Both callbacks write through showMessage, which works from either
                            // thread.
                            SettingsManager.getInstance().refreshSettings(new ISettingsListener() {
                                @Override
                                public void onResult(int code, String msg) {
                                    String text = UIUtils.getString(R.string.buy_vip_succes);
                                    showMessage(text);
                                }

                                @Override
                                public void onFinished() {
                                    String text = UIUtils.getString(R.string.wx_config_succes);
                                    showMessage(text);
                                }
                            });
                            // Reports the plan VIPActivity2 recorded when the order was requested;
                            // the price is cast to int for the report.
                            VipBean vipBean = VIPActivity2.paidVipBean;
                            if (vipBean != null) {
                                String name = vipBean.mTypeName;
                                EventUtils.reportVipPayEvent((int) vipBean.mPrice, name, VIPActivity2.fromSource);
                            }
                            // Returns without rescheduling, which ends polling.
                            return;
                        } else if (payState == 2) {//支付失败
                            Logger.d(TAG, "doRequest() 支付失败");
                            String text = UIUtils.getString(R.string.pay_failed);
                            showMessage(text);
                            return;
                        } else if (payState == 0) {//0：未支付
                            Logger.d(TAG, "doRequest() 未支付，继续轮询，超时2分钟。");
                        }
                    }
                }
            }
            // Reached for unpaid, unsuccessful, missing-data and empty responses alike; the retry
            // fires on the main handler and PollDelayRunnable moves the request off it.
            pollHandler.postDelayed(new PollDelayRunnable(this), pollDelayMillis);//15秒后再次试拉取
            Logger.e(TAG, "getOrderState response back, filed，返回数据错误");
        } catch (Throwable t) {
            Logger.e(TAG, t.getLocalizedMessage());
            // Parse and network failures also retry, and each still uses up one poll.
            pollHandler.postDelayed(new PollDelayRunnable(this), pollDelayMillis);//15秒后再次试拉取
        }
    }

    /**
     * Called from settings callbacks and from the worker thread as well as the main thread; off
     * the main thread the update is posted to pollHandler, which uses the main looper.
     */
    public final void showMessage(final String msg) {
        if (UIUtils.isMainThread()) {
            statusTextView.setText(msg);
        } else {
            pollHandler.post(new Runnable() {
                @Override
                public void run() {
                    statusTextView.setText(msg);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (GlobalCnConfigManager.globalConfig != null && GlobalCnConfigManager.globalConfig.appConfig != null) {
            GlobalCnConfigManager.globalConfig.appConfig.onPayResultBack(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_payresult);
        this.backButton = findViewById(R.id.iv_back);
        this.closeTextView = findViewById(R.id.tv_submit);
        this.finishTextView = findViewById(R.id.tv_pay_finish_msg);
        this.statusTextView = findViewById(R.id.tv_tips);
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The back hook runs first, then the screen finishes whether or not a hook exists.
                if (GlobalCnConfigManager.globalConfig != null && GlobalCnConfigManager.globalConfig.appConfig != null) {
                    GlobalCnConfigManager.globalConfig.appConfig.onPayResultBack(VIPPayResultActivity.this);
                }
                finish();
            }
        });
        closeTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (GlobalCnConfigManager.globalConfig != null && GlobalCnConfigManager.globalConfig.appConfig != null) {
                    // Close uses the submit hook rather than the back hook, and then finishes
                    // likewise.
                    GlobalCnConfigManager.globalConfig.appConfig.onPayResultSubmit(VIPPayResultActivity.this);
                }
                finish();
            }
        });
        finishTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                finish();
            }
        });
        // The first poll is a network request, so from the main thread it goes to ThreadPlus.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new PollRunnable(this));
        } else {
            pollOrderState();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key here and returns true without calling super, so the hook is its
        // only back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (GlobalCnConfigManager.globalConfig != null && GlobalCnConfigManager.globalConfig.appConfig != null) {
                GlobalCnConfigManager.globalConfig.appConfig.onPayResultBack(this);
            }
            return true;
        }
        // Other keys keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
