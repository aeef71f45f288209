/*
 * Shows the membership plans, lets the user pick one and starts a WeChat payment for it. onCreate
 * fills the list from the shared cached plan list, selects its first entry and asks for a fresh
 * list, whose VipListEvent later reaches onVipListDataUpdate. The submit button goes through
 * onSubmit, which checks login and network, reports the click, then runs requestWxOrder off the
 * main thread. requestWxOrder creates the order and hands it to the WeChat pay call, posting any
 * error back through mainHandler. The chosen plan is kept in the static paidVipBean for the pay
 * result screen, and onResume closes this screen once the user has become a member.
 */
package com.dream.era.global.cn.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.global.api.event.UpdateSettingsEvent;
import com.dream.era.global.api.model.WXOrderBean;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.R;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.utils.EventUtils;
import com.dream.era.global.cn.vip.VipAdapter;
import com.dream.era.global.cn.vip.VipAdapter2;
import com.dream.era.global.cn.vip.VipBean;
import com.dream.era.global.cn.vip.VipDataManager;
import com.dream.era.global.cn.vip.VipListEvent;
import com.dream.era.repair.wxapi.WeiXinManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 会员购买界面2
 */
public class VIPActivity2 extends BaseActivity implements VipAdapter.OnVipItemClickListener {
    private static final String TAG = "VIPActivity2";
    /**
     * Static source tag used by every click, show and pay report; VIPPayResultActivity reads it
     * too.
     */
    public static String fromSource;

    public ImageView backButton;
    public ImageView closeButton;
    public TextView submitButton;
    public RecyclerView vipRecyclerView;
    public VipAdapter2 vipAdapter;
    public VipBean selectedVip;//选中的VipBean
    public TextView tipsTextView;
    public TextView vipHintView;
    /**
     * Static copy of the plan an order was last requested for; VIPPayResultActivity reads it to
     * report the payment's price and name.
     */
    public static VipBean paidVipBean;
    /**
     * Main-looper handler used to move toasts and the re-login step from the worker thread back to
     * the UI.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean wasVipOnEntry;//用户进入的时候是不是会员

    /**
     * Static so the 403 handler inside requestWxOrder can rerun it; each branch reports the click,
     * and the last report flag is false only when the network is down.
     */
    public static void onSubmit(final VIPActivity2 activity) {
        Logger.d(TAG, "onSubmit() called;");
        if (!SettingsManager.getInstance().isLogin()) {
            Logger.d(TAG, "onSubmit() 未登录，先弹窗引导登录");
            // Returns right after the dialog, so the order is only requested on a later submit
            // made while logged in.
            new GuideWXLoginDialog(activity).show();
            EventUtils.reportVipActivityClick(fromSource, activity.selectedVip != null ? activity.selectedVip.mTypeName : "", SettingsManager.getInstance().isLogin(), true);
            return;
        }
        if (!AppUtils.isNetworkAvailable(activity)) {
            XBToast.makeText(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.network_not_connected)).show();
            EventUtils.reportVipActivityClick(fromSource, activity.selectedVip != null ? activity.selectedVip.mTypeName : "", SettingsManager.getInstance().isLogin(), false);
            return;
        }
        EventUtils.reportVipActivityClick(fromSource, activity.selectedVip != null ? activity.selectedVip.mTypeName : "", SettingsManager.getInstance().isLogin(), true);
        //线程切换，去请求微信订单
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    activity.requestWxOrder();
                }
            });
        } else {
            // Already off the main thread, so the blocking request runs inline.
            activity.requestWxOrder();
        }
    }


    /**
     * Blocking call meant for a worker thread. Success ends by handing the parsed order to
     * WeiXinManager.pay; every failure path sets msg so one toast is posted at the end, except the
     * 403 path, which posts its own re-login step instead.
     */
    public final void requestWxOrder() {
        Handler uiHandler = mainHandler;
        String msg = null;
        boolean success = false;
        try {
            HashMap params = new HashMap();
            params.put("token", WeiXinManager.getInstance().token);
            // If no plan is selected, dereferencing selectedVip throws and the catch below turns
            // that into the exception toast.
            params.put("memberTypeId", selectedVip.mId);
            // Recorded before the request so the result screen can report this plan; it stays set
            // even if the order then fails.
            paidVipBean = selectedVip;
            String response = NetWorKManager.createWxOrder(params);
            if (!TextUtils.isEmpty(response)) {
                JSONObject data = new JSONObject(response);
                // A missing success field counts as failure.
                success = data.optBoolean("success", false);
                if (success) {
                    String wxOrderStr = data.optString("data");
                    // The data field holds the order as a JSON string, decoded here with Gson.
                    WXOrderBean orderBean = new Gson().fromJson(wxOrderStr, WXOrderBean.class);
                    if (orderBean != null) {
                        //调用微信支付接口
                        WeiXinManager.getInstance().pay(orderBean);
                        // Returns without any toast; the payment outcome is handled outside this
                        // method.
                        return;
                    } else {
                        success = false;
                        msg = UIUtils.getString(R.string.error_pay_must_not_login);
                    }
                } else {
                    // errorCode defaults to -1 when absent, which matches none of the cases below
                    // and falls through to the generic config-failed message.
                    int errCode = data.optInt("errorCode", -1);
                    String errMsg = "";
                    if (errCode == 400) {
                        errMsg = "没有token";
                        Logger.d(TAG, errMsg);
                    } else if (errCode == 403) {
                        errMsg = "token无效，错误token";
                        Logger.d(TAG, errMsg);
                    } else if (errCode == 405) {
                        errMsg = "token已经注销了";
                        Logger.d(TAG, errMsg);
                    }
                    // Only 403 leads to re-login; 400 and 405 are just logged and then get the
                    // generic failure toast.
                    if (errCode == 403) {//token无效，错误token
                        // Logout, toast and the retry through onSubmit touch UI and session state,
                        // so they run on the main thread; onSubmit then redoes its login check
                        // after the logout.
                        uiHandler.post(new Runnable() {
                            public void run() {
                                WeiXinManager.getInstance().logout();//退出微信登录
                                String msg = UIUtils.getString(R.string.please_login_wx);
                                XBToast.makeText(VIPActivity2.this, Toast.LENGTH_SHORT, msg).show();
                                onSubmit(VIPActivity2.this);//处理登录，退出登录等操作
                                EventBus.getDefault().post(new UpdateSettingsEvent());//刷新配置
                            }
                        });
                        // Returns so the generic failure toast below is not shown as well.
                        return;
                    }
                    msg = UIUtils.getString(R.string.wx_config_failed);
                }
            } else {
                msg = UIUtils.getString(R.string.wx_config_failed_empty);
            }
            // Reached by the null-order, error-code and empty-response paths, logging the raw
            // response text.
            Logger.e(TAG, "get_settings response back, filed，返回数据错误; msg = " + response);
        } catch (Throwable t) {
            Logger.e(TAG, t.getLocalizedMessage());
            success = false;
            msg = UIUtils.getString(R.string.wx_config_failed_with_exception);
        }
        // Posted to the main thread because this method normally runs on a worker.
        if (!success) {
            final String toastMsg = msg;
            uiHandler.post(new Runnable() {
                public void run() {
                    if (!TextUtils.isEmpty(toastMsg)) {
                        XBToast.makeText(VIPActivity2.this, Toast.LENGTH_SHORT, toastMsg).show();
                    }
                }
            });
        }
    }

    @Override
    public void onVipItemClick(VipBean data) {
        // Stores the tapped plan as the one the next submit will order, then refreshes the list.
        this.selectedVip = data;
        vipAdapter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip2);
        // Registered before refreshVipList so the VipListEvent from that request reaches
        // onVipListDataUpdate; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        this.backButton = findViewById(R.id.iv_back);
        this.closeButton = findViewById(R.id.iv_close);
        this.submitButton = findViewById(R.id.tv_submit);
        this.tipsTextView = findViewById(R.id.tv_tips);
        this.vipHintView = findViewById(R.id.tv_vip_hint);
        this.vipRecyclerView = findViewById(R.id.rv_vip);
        // Uses the plan list as currently cached; its first entry becomes the default selection,
        // or null when the list is null or empty.
        CopyOnWriteArrayList<VipBean> dataList = VipDataManager.getInstance().vipList;
        selectedVip = dataList != null && dataList.size() > 0 ? dataList.get(0) : null;
        vipAdapter = new VipAdapter2(this, VipDataManager.getInstance().vipList, selectedVip);
        vipRecyclerView.setAdapter(vipAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        vipRecyclerView.setLayoutManager(linearLayoutManager);
        vipAdapter.setOnVipItemClickListener(this);
        vipAdapter.refresh();
        // Asks for a fresh list; the result arrives as a VipListEvent handled in
        // onVipListDataUpdate.
        VipDataManager.getInstance().refreshVipList();
        // Captured once at entry; onResume compares against it to detect a purchase made while the
        // screen was in the background.
        wasVipOnEntry = SettingsManager.getInstance().isVip();
        // The hint shows only when cached plans exist; onVipListDataUpdate repeats this check
        // after a refresh.
        if (VipDataManager.getInstance().vipList.size() > 0) {
            vipHintView.setVisibility(View.VISIBLE);
        } else {
            vipHintView.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                onSubmit(VIPActivity2.this);
            }
        });
        // Underlines the tips text so it reads as a link to VIPTipsActivity.
        tipsTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipsTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Intent intent = new Intent(VIPActivity2.this, VIPTipsActivity.class);
                startActivity(intent);
            }
        });
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Close only asks for confirmation; on confirm it opens the customer-service web
                // page, cancel does nothing, and in neither case does this screen finish.
                new ConfirmDialog(VIPActivity2.this, getResources().getString(R.string.need_some_help), getResources().getString(R.string.call_cs_to_reason), new ICallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {

                        GlobalCnConfigManager.openWebView(VIPActivity2.this, GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_CALL), UIUtils.getString(R.string.title_open_call));
                    }
                })
                        .show();
            }
        });
        // Reported once per creation, with the same fromSource the click reports use.
        EventUtils.reportVipActivityShow(fromSource);
    }

    /**
     * Delivered on the main thread, so the adapter and hint view are updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipListDataUpdate(VipListEvent event) {
        vipAdapter.refresh();
        if (VipDataManager.getInstance().vipList.size() > 0) {
            vipHintView.setVisibility(View.VISIBLE);
        } else {
            vipHintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the bus stops delivering list events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume but finishes only on the change from non-member at entry to member
        // now, so users who were already members are not closed at once.
        if (!wasVipOnEntry && SettingsManager.getInstance().isVip()) {
            Logger.d(TAG, "onResume() 进来时不是vip，现在是vip了，toast提示并关闭");
            String text = UIUtils.getString(R.string.pay_success);
            XBToast.makeText(VIPActivity2.this, Toast.LENGTH_SHORT, text).show();
            finish();
        }
    }
}
