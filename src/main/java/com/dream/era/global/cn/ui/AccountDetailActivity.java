/*
 * Builds the account screen: it shows the avatar, the nickname and the VIP status taken from the
 * cached settings, and it lists VIP recharge records fetched from the network. The records live in
 * the shared `records` list, which the adapter renders. loadRecords fills it on a worker thread
 * and posts the change to the main thread through mainHandler; refreshView then updates the empty
 * view and the adapter. The buttons open the feedback dialog, the VIP screen and a call web page,
 * or ask for confirmation before logging out or deleting the account. loadRecords and
 * logoutAccount make blocking network calls, so each caller moves them onto ThreadPlus when it is
 * on the main thread, and any UI work they do goes back through mainHandler.
 */
package com.dream.era.global.cn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.global.api.GlobalSDK;
import com.dream.era.global.api.model.SettingsData;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.R;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.vip.VipRechargeBean;
import com.dream.era.repair.wxapi.WeiXinManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountDetailActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;

    public ImageView backButton;
    public ImageView callButton;
    public ImageView avatarView;
    public TextView nicknameView;
    public TextView vipDaysView;
    public RecyclerView recordList;
    public TextView emptyView;

    public TextView feedbackView;
    public TextView vipActionView;
    public TextView logoutView;
    public TextView deleteView;

    /**
     * Given to the adapter as the same object in onCreate, so it is only changed in place
     * (clear/addAll) on the main thread and never replaced, followed by refreshView.
     */
    public final ArrayList<VipRechargeBean> records = new ArrayList<>();
    public RechargeAdapter rechargeAdapter;
    /**
     * Bound to the main looper so that work running on ThreadPlus threads can post view and toast
     * updates back to the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail_view);

        backButton = findViewById(R.id.back);
        callButton = findViewById(R.id.call);
        avatarView = findViewById(R.id.avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        vipDaysView = findViewById(R.id.vip_days);

        feedbackView = findViewById(R.id.feedback_button);
        vipActionView = findViewById(R.id.vip_button);
        logoutView = findViewById(R.id.account_logout);
        deleteView = findViewById(R.id.account_delete);

        recordList = findViewById(R.id.record_list);
        emptyView = findViewById(R.id.content_empty);

        // The adapter must be assigned before refreshView runs, because refreshView calls
        // notifyDataSetChanged on rechargeAdapter; at this point records is still empty, so the
        // empty view is shown.
        RechargeAdapter adapter = new RechargeAdapter();
        adapter.items = records;
        adapter.inflater = LayoutInflater.from(this);
        rechargeAdapter = adapter;
        recordList.setAdapter(rechargeAdapter);
        recordList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        refreshView();

        // With no cached settings, the avatar, nickname and days text keep whatever the layout
        // defines.
        final SettingsData data = SettingsManager.getInstance().settingsData;
        if (data != null) {
            // The CircleCrop transform, applied last through RequestOptions, gives the loaded head
            // image its round shape.
            Glide.with(this).load(data.mHeadImgUrl).fitCenter().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
            // A null nickname leaves the layout's own text in place rather than setting an empty
            // string.
            if (data.mNickname != null) {
                nicknameView.setText(data.mNickname);
            }
            String daysText;
            if (GlobalSDK.isVip()) {
                String prefix = UIUtils.getString(R.string.account_detail_vip_days);
                // more than 1460 remaining days is shown as a fixed text instead of the number
                if (data.mSurplusDays > 1460) {
                    daysText = prefix + UIUtils.getString(R.string.account_detail_vip_permanent);
                } else {
                    // Example: with mSurplusDays = 30, the text is the prefix string followed by
                    // "30"; a value of 1461 takes the branch above instead.
                    daysText = prefix + data.mSurplusDays;
                }
            } else {
                // For non-VIP users the remaining-days count is not shown at all, only the fixed
                // string.
                daysText = UIUtils.getString(R.string.account_detail_not_vip);
            }
            vipDaysView.setText(daysText);
        }

        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                finish();
            }
        });

        feedbackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                FeedbackVipGuideDialog dialog = new FeedbackVipGuideDialog(AccountDetailActivity.this);
                dialog.show();
            }
        });

        logoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                final String titleStr = UIUtils.getString(R.string.confirm_dialog_title);
                final String content = UIUtils.getString(R.string.account_logout_content);
                ConfirmDialog dialog = new ConfirmDialog(AccountDetailActivity.this, titleStr, content, new ICallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // Confirming logs out through WeiXinManager and closes this screen;
                        // cancelling does nothing and leaves the dialog's own dismissal to
                        // ConfirmDialog.
                        WeiXinManager.getInstance().logout(); // 退出微信
                        finish();
                    }
                });
                dialog.show();
            }
        });

        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                final String titleStr = UIUtils.getString(R.string.confirm_dialog_title);
                final String content = AccountDetailActivity.this.getResources().getString(R.string.lottery_remain_cancel_sure);
                ConfirmDialog dialog = new ConfirmDialog(AccountDetailActivity.this, titleStr, content, new ICallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // logoutAccount blocks on a network request, so from the main thread it is
                        // handed to ThreadPlus; from any other thread it runs directly.
                        if (UIUtils.isMainThread()) {
                            ThreadPlus.submit(new Runnable() {
                                @Override
                                public void run() {
                                    logoutAccount();
                                }
                            });
                        } else {
                            logoutAccount();
                        }
                    }
                });
                dialog.show();
            }
        });

        vipActionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The source tag goes into a static field on VIPActivity2 rather than into an
                // Intent extra, so it has to be written before the activity is started.
                VIPActivity2.fromSource = "account_detail";
                Intent intent = new Intent(AccountDetailActivity.this, VIPActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AccountDetailActivity.this.startActivity(intent);
            }
        });

        // The button label is chosen once, in onCreate, from the VIP state at that moment.
        if (GlobalSDK.isVip()) {
            vipActionView.setText(UIUtils.getString(R.string.account_detail_vip_button2));
        } else {
            vipActionView.setText(UIUtils.getString(R.string.account_detail_vip_button));
        }

        callButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(AccountDetailActivity.this,
                        AccountDetailActivity.this.getResources().getString(R.string.toast_call),
                        AccountDetailActivity.this.getResources().getString(R.string.toast_call_content),
                        new ICallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                // The call page URL comes from the config manager and is opened in
                                // a web view with the "account_call" title.
                                String phoneUrl = GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_CALL);
                                String phoneTitle = UIUtils.getString(R.string.account_call);
                                GlobalCnConfigManager.openWebView(AccountDetailActivity.this, phoneUrl, phoneTitle);
                            }
                        });
                dialog.show();
            }
        });

        // Records are loaded off the main thread in the same way as the delete request, because
        // loadRecords performs a blocking fetch.
        if (UIUtils.isMainThread()) {
            ThreadPlus.submit(new Runnable() {
                @Override
                public void run() {
                    loadRecords();
                }
            });
        } else {
            loadRecords();
        }
    }

    /**
     * Must run on the main thread because it touches views. Example: with 0 records the empty view
     * is VISIBLE, and with 3 records it is GONE.
     */
    public final void refreshView() {
        emptyView.setVisibility((records != null && records.size() > 0) ? View.GONE : View.VISIBLE);
        rechargeAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the account delete request synchronously and finishes this screen whatever the
     * outcome. It counts as success only when the response is non-empty and its "success" field is
     * true; an empty response, a false or missing flag, or any exception while parsing falls
     * through to the failure toast.
     */
    public final void logoutAccount() {
        try {
            String response = NetWorKManager.deleteAccount();
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                boolean success = jsonObject.optBoolean("success", false);
                if (success) {
                    Logger.d("AccountDetailActivity", "删除token成功，注销成功");
                    // The cached settings are cleared only after the server reports success, so a
                    // failed request leaves them untouched.
                    SettingsManager.getInstance().clearSettings(null);
                    final String text = UIUtils.getString(R.string.account_delete_success);
                    // A toast needs the main thread, so when running on a ThreadPlus worker the
                    // toast is posted through mainHandler instead.
                    if (UIUtils.isMainThread()) {
                        XBToast.makeText(this, Toast.LENGTH_SHORT, text).show();
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                XBToast.makeText(AccountDetailActivity.this, Toast.LENGTH_SHORT, text).show();
                            }
                        });
                    }
                    AccountDetailActivity.this.finish();
                    // Returning here skips the shared failure toast below.
                    return;
                }
            }
            // Reached when the response is empty or its "success" flag is not true.
            Logger.e("AccountDetailActivity", "getOrderState response back, filed，返回数据错误");
        } catch (Throwable e) {
            Logger.e("AccountDetailActivity", e.getLocalizedMessage());
        }

        // Reached from both the unsuccessful-response path and the exception path, so the user
        // always gets either the success or the failure toast.
        final String text = UIUtils.getString(R.string.account_delete_failed);
        if (UIUtils.isMainThread()) {
            XBToast.makeText(this, Toast.LENGTH_SHORT, text).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    XBToast.makeText(AccountDetailActivity.this, Toast.LENGTH_SHORT, text).show();
                }
            });
        }

        // The screen closes on failure too, not only after a successful delete.
        AccountDetailActivity.this.finish();
    }

    /**
     * Fetches the recharge records with a blocking call and reads the "datas" field as a JSON
     * array of VipRechargeBean. A TypeToken is needed because a plain List class would lose the
     * element type, and Gson would then not build VipRechargeBean objects.
     */
    public final void loadRecords() {
        try {
            String response = NetWorKManager.fetchRecords();
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                boolean success = jsonObject.optBoolean("success", false);
                if (success) {
                    // optString returns "" when "datas" is missing, and Gson returns null for
                    // empty input, so `list` may be null; the checks below handle this.
                    String data = jsonObject.optString("datas");
                    final List<VipRechargeBean> list = new Gson().fromJson(data, new TypeToken<List<VipRechargeBean>>() {
                    }.getType());
                    Logger.d("AccountDetailActivity", list != null ? "doRequest() list.size = " + list.size() : "doRequest() list 为空了");
                    // The list is posted to the main thread because records is read by the adapter
                    // there and must not change during layout.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            records.clear();
                            if (list != null && list.size() > 0) {
                                records.addAll(list);
                                refreshView();
                            }
                        }
                    });
                    return;
                }
            }
            // On failure this only logs: the records list and the screen stay as they were, with
            // no message to the user.
            Logger.e("AccountDetailActivity", "getOrderState response back, filed，返回数据错误");
        } catch (Throwable e) {
            Logger.e("AccountDetailActivity", e.getLocalizedMessage());
        }
    }
}
