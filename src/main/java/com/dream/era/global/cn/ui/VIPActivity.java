/*
 * Presents purchasable VIP plans in a list and turns the chosen plan into a WeChat payment order.
 * onCreate shows the plans held by VipDataManager, preselects the first, asks the manager to
 * refresh, and registers on the default EventBus so onVipListDataUpdate can redraw when a
 * VipListEvent arrives; onDestroy unregisters. The submit button checks login and network, then
 * runs submitOrder off the main thread. submitOrder posts the request and either hands a parsed
 * order to WeiXinManager.pay or shows a failure dialog through mainHandler. Row taps arrive
 * through onVipItemClick and change selectedVip, the plan that submitOrder orders.
 */
package com.dream.era.global.cn.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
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
import com.dream.era.global.api.model.WXOrderBean;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.R;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.utils.EventUtils;
import com.dream.era.global.cn.vip.VipAdapter;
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

@Deprecated
public class VIPActivity extends BaseActivity implements VipAdapter.OnVipItemClickListener {
    private static final String TAG = "VIPActivity";
    public ImageView backButton, callButton;
    public RecyclerView recyclerView;
    public VipAdapter adapter;
    public TextView submitButton, tipsLink, descriptionText, hintText;
    /**
     * Sent as memberTypeId on submit; null when the list was empty at creation, until a row is
     * tapped.
     */
    public VipBean selectedVip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // Registration comes before any event can be delivered and is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(VIPActivity.this);
        backButton = findViewById(R.id.back);
        callButton = findViewById(R.id.call_btn);
        submitButton = findViewById(R.id.tv_confirm);
        tipsLink = findViewById(R.id.tv_tips);
        descriptionText = findViewById(R.id.tv_vip_description);
        hintText = findViewById(R.id.tv_vip_list_hint);
        descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        recyclerView = findViewById(R.id.recycle_view);

        CopyOnWriteArrayList<VipBean> vipList = VipDataManager.getInstance().vipList;
        // The first plan is the default choice; with no plans nothing is selected.
        selectedVip = (vipList != null && vipList.size() > 0) ? vipList.get(0) : null;
        initAdapter(vipList, selectedVip);
        // The hint shows only when the list has entries. It is checked here against the list as it
        // stands right after this call, and again in onVipListDataUpdate.
        VipDataManager.getInstance().refreshVipList();
        if (VipDataManager.getInstance().vipList.size() > 0) {
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                finish();
            }
        });

        submitButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Logger.d(TAG, "onSubmit() called;");

                // When not logged in, shows the WeChat login guide, reports the click with its
                // last flag true, and stops without ordering.
                if (!SettingsManager.getInstance().isLogin()) {
                    Logger.d(TAG, "onSubmit() 未登录，先弹窗引导登录");
                    GuideWXLoginDialog dialogGuideWXLogin = new GuideWXLoginDialog(VIPActivity.this);
                    dialogGuideWXLogin.show();
                    EventUtils.reportVipActivityClick(null, selectedVip != null ? selectedVip.mTypeName : "", SettingsManager.getInstance().isLogin(), true);
                    return;
                }
                // The reported flag is false only on this no-network path; the other two paths
                // report true.
                if (!AppUtils.isNetworkAvailable(VIPActivity.this)) {
                    XBToast.makeText(VIPActivity.this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.connect_fail)).show();
                    EventUtils.reportVipActivityClick(null, selectedVip != null ? selectedVip.mTypeName : "", SettingsManager.getInstance().isLogin(), false);
                } else {
                    EventUtils.reportVipActivityClick(null, selectedVip != null ? selectedVip.mTypeName : "", SettingsManager.getInstance().isLogin(), true);
                    // Click handlers run on the main thread, so this branch takes the ThreadPlus
                    // path; the direct call covers being invoked off the main thread.
                    if (UIUtils.isMainThread()) {
                        //在主线程时切到子线程发起下单请求
                        ThreadPlus.execute(new Runnable() {
                            @Override
                            public void run() {
                                submitOrder();
                            }
                        });
                    } else {
                        submitOrder();
                    }
                }
            }
        });

        // setFlags replaces the paint's whole flag set with the underline flag alone.
        tipsLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipsLink.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                startActivity(new Intent(VIPActivity.this, VIPTipsActivity.class));
            }
        });
        callButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Cancel does nothing; confirm opens the TYPE_CALL page in a web view titled with
                // the WeChat call string.
                new ConfirmDialog(VIPActivity.this, getResources().getString(R.string.call_server_title),
                        getResources().getString(R.string.call_server_content),
                        new ICallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                String url = GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_CALL);
                                String title = UIUtils.getString(R.string.call_server_wechat);
                                GlobalCnConfigManager.openWebView(VIPActivity.this, url, title);
                            }
                        }).show();
            }
        });
        //埋点
        EventUtils.reportVipActivityShow(null);
    }

    /**
     * The adapter receives the same list object VipDataManager held at creation, not a copy, and
     * the activity becomes its row-click listener.
     */
    private void initAdapter(CopyOnWriteArrayList<VipBean> vips, VipBean currentVip) {
        adapter = new VipAdapter();
        adapter.context = this;
        adapter.vipList = vips;
        adapter.selectedVip = currentVip;
        adapter.inflater = LayoutInflater.from(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter.listener = this;
        adapter.notifyDataSetChanged();
    }

    public static final int DEFAULT_FLAG = 0;

    /**
     * VIP列表改变时更新Adapter中的vip列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipListDataUpdate(VipListEvent event) {
        // Redraws the rows and reapplies the non-empty rule for the hint; ThreadMode.MAIN delivers
        // this on the main thread.
        adapter.notifyDataSetChanged();
        if (VipDataManager.getInstance().vipList.size() > 0) {
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVipItemClick(VipBean vip) {
        // Stores the tapped plan as the one submitOrder will order, then redraws all rows.
        selectedVip = vip;
        adapter.notifyDataSetChanged();
    }

    /**
     * Bound to the main looper so the failure dialog can be shown from the worker thread
     * submitOrder runs on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends the WeChat token and the selected plan id. selectedVip must be non-null, since a null
     * one throws inside the try and ends as the network-failure message.
     */
    public void submitOrder() {
        boolean isSuccess = false;
        String msg = "";
        try {
            HashMap params = new HashMap<>();
            params.put("token", WeiXinManager.getInstance().token);
            params.put("memberTypeId", selectedVip.mId);
            String responseJson = NetWorKManager.createWxOrder(params);
            // An empty response gives get_pay_order_failed_mgs, and a false or missing success
            // gives unknown_error. Success with data that Gson parses to null gives
            // get_pay_order_failed. A parsed order is paid and returns early, skipping the log and
            // the dialog.
            if (!TextUtils.isEmpty(responseJson)) {
                JSONObject jsonObject = new JSONObject(responseJson);
                isSuccess = jsonObject.optBoolean("success", false);
                if (isSuccess) {
                    // For a response like {"success":true,"data":{...}}, the data object is read
                    // back as a JSON string and then parsed into WXOrderBean.
                    String dataJson = jsonObject.optString("data");
                    WXOrderBean wxOrder = new Gson().fromJson(dataJson, WXOrderBean.class);
                    if (wxOrder != null) {
                        WeiXinManager.getInstance().pay(wxOrder);
                        return;
                    } else {
                        isSuccess = false;
                        msg = UIUtils.getString(R.string.get_pay_order_failed);
                    }
                } else {
                    msg = UIUtils.getString(R.string.unknown_error);
                }
            } else {
                msg = UIUtils.getString(R.string.get_pay_order_failed_mgs);
            }
            // Every branch that did not return reaches this line, so each failure is logged with
            // the raw response.
            Logger.e(TAG, "get_settings response back, filed，返回数据错误; msg = " + responseJson);
        } catch (Throwable e) {
            Logger.e(TAG, e.getLocalizedMessage());
            isSuccess = false;
            msg = UIUtils.getString(R.string.get_pay_order_failed_net);
        }
        // Every path that did not hand the order to WeChat pay leads to the dialog.
        if (!isSuccess) {
            final String message = msg;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With a null callback the dialog only informs, using get_pay_order_failed as
                    // its title and the chosen message as its body.
                    new ConfirmDialog(VIPActivity.this, UIUtils.getString(R.string.get_pay_order_failed), message, null).show();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(VIPActivity.this);
    }
}
