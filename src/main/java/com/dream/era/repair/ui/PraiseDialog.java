/*
 * Shows a rating prompt whose cancel behaviour comes from the shared PraiseDialogManager instance.
 * Every button stamps the current time into that manager and into shared preferences, writes 0
 * under "xb_cur_finish_count" and dismisses. Close records a cancel time, while rate and feedback
 * record a done time. The rate button then tries stores in order: Google Play for global builds,
 * the Tencent store when it is the channel's store and is installed and enabled, Vivo's store, any
 * activity that handles a market link, and finally the feedback screen. Each path that reaches an
 * outcome reports it through AppMarketUtils.reportJump.
 */
package com.dream.era.repair.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.manager.CommonManager;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.repair.R;
import com.dream.era.repair.app.XBApplication;
import com.dream.era.repair.utils.AppMarketUtils;
import com.dream.era.repair.utils.ScrUtils;
import com.dream.era.repair.utils.XBEventUtils;

import java.util.List;

public class PraiseDialog extends BaseDialog {

    public ImageView closeButton;
    public TextView feedbackButton;
    public TextView rateButton;

    public PraiseDialog(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_praise;
    }

    /**
     * Reads the manager's canceledOutside flag before wiring listeners, so both back-press cancel
     * and outside-touch cancel follow the remote config.
     */
    @Override
    public final void initViews() {
        PraiseDialogManager praiseDialogManager = PraiseDialogManager.Singleton.instance;
        setCancelable(praiseDialogManager.canceledOutside);
        setCanceledOnTouchOutside(praiseDialogManager.canceledOutside);
        RelativeLayout mRlContainer = findViewById(R.id.rl_container);
        TextView mTitle = findViewById(R.id.tv_title);
        TextView mContent = findViewById(R.id.tv_content);
        feedbackButton = findViewById(R.id.tv_feedback);
        rateButton = findViewById(R.id.tv_enjoy);
        closeButton = findViewById(R.id.iv_close);
        ImageView close2Button = findViewById(R.id.iv_close2);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XBEventUtils.reportPraiseDialog("close", "close");
                PraiseDialogManager manager = PraiseDialogManager.Singleton.instance;
                // Kept in memory for this process and persisted under "xb_cancel_time_ms", which
                // the manager reads back when its singleton is built in a later run.
                manager.cancelTime = System.currentTimeMillis();
                SharedPreferences preferences = SharePrefHelper.getInstance().preferences;
                // With no preferences the time lives only in the manager and is lost when the
                // process ends.
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("xb_cancel_time_ms", manager.cancelTime);
                    editor.apply();
                }
                // Writes 0 under "xb_cur_finish_count", the same reset that the other two buttons
                // perform.
                SharePrefHelper.getInstance().putInt(0, "xb_cur_finish_count");
                dismiss();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PraiseDialogManager manager = PraiseDialogManager.Singleton.instance;
                // Rate and feedback both count as done, so they write the same field and the same
                // key.
                manager.doneTime = System.currentTimeMillis();
                SharedPreferences preferences = SharePrefHelper.getInstance().preferences;
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("xb_done_time_ms", manager.doneTime);
                    editor.apply();
                }
                SharePrefHelper.getInstance().putInt(0, "xb_cur_finish_count");
                // Dismissed before any launch; the store intents are started from the application
                // context, which is why each one carries FLAG_ACTIVITY_NEW_TASK.
                PraiseDialog.this.dismiss();
                Context appContext = XBApplication.instance;

                // 根据渠道选择应用商店
                String channel = AppUtils.getChannel();
                // Only three channels map to a store package, and any other or empty channel
                // leaves it empty. For example, "update_xiaomi" sets the Xiaomi package, which
                // none of the branches below match, so it ends in the default market path.
                String marketPackage = "";
                if (!TextUtils.isEmpty(channel)) {
                    switch (channel) {
                        case "update_xiaomi":
                            marketPackage = "com.xiaomi.market";
                            break;
                        case "update_vivo":
                            marketPackage = "com.bbk.appstore";
                            break;
                        case "update_tengxun":
                            marketPackage = "com.tencent.android.qqdownloader";
                            break;
                        default:
                            break;
                    }
                }
                // Stored in a static field of AppMarketUtils, shared across the process, and
                // passed to reportJump as the jump target.
                AppMarketUtils.marketPackage = marketPackage;

                // Global builds always go to the Play web page and return; the jump is reported
                // after the try block whether or not the launch threw.
                if (AppUtils.isGlobal()) {
                    try {
                        String url = "https://play.google.com/store/apps/details?id="
                                + CommonManager.application.getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppMarketUtils.reportJump(AppMarketUtils.marketPackage);
                    return;
                }

                // 应用宝是否已安装且可用
                PackageInfo tencentInfo = null;
                // A null context or a failed lookup leaves tencentInfo null, so tencentEnabled is
                // false and the Tencent branch is skipped.
                if (appContext != null) {
                    try {
                        tencentInfo = appContext.getPackageManager()
                                .getPackageInfo("com.tencent.android.qqdownloader", 0);
                    } catch (Exception e) {
                        tencentInfo = null;
                    }
                }
                boolean tencentEnabled = tencentInfo != null && tencentInfo.applicationInfo.enabled;

                // Targets the store's link proxy activity explicitly; if that activity is not
                // found, the code falls through to the later branches instead of returning.
                if (!TextUtils.isEmpty(AppMarketUtils.marketPackage)
                        && AppMarketUtils.marketPackage.equalsIgnoreCase("com.tencent.android.qqdownloader")
                        && tencentEnabled) {
                    Uri uri = Uri.parse("market://details?id=" + CommonManager.application.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setClassName("com.tencent.android.qqdownloader",
                            "com.tencent.pangu.link.LinkProxyActivity");
                    intent.setPackage("com.tencent.android.qqdownloader");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        appContext.startActivity(intent);
                        AppMarketUtils.reportJump(AppMarketUtils.marketPackage);
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(AppMarketUtils.marketPackage)
                        && AppMarketUtils.marketPackage.equalsIgnoreCase("com.sec.android.app.samsungapps")) {
                    Uri uri = Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId="
                            + CommonManager.application.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.sec.android.app.samsungapps");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        appContext.startActivity(intent);
                        AppMarketUtils.reportJump(AppMarketUtils.marketPackage);
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Starts with the plain details link and upgrades it only when the installed store
                // version can be read and passes the check below; a failed lookup keeps the plain
                // link.
                if (!TextUtils.isEmpty(AppMarketUtils.marketPackage)
                        && AppMarketUtils.marketPackage.equalsIgnoreCase("com.bbk.appstore")) {
                    Uri uri = Uri.parse("market://details?id=" + CommonManager.application.getPackageName());
                    if (appContext != null) {
                        PackageManager packageManager = appContext.getPackageManager();
                        boolean commentSupported;
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo("com.bbk.appstore", 0);
                            int versionCode = packageInfo.versionCode;
                            Log.d("AppMarketUtils", "versionCode = " + packageInfo.versionCode);
                            Log.d("AppMarketUtils", "versionName = " + packageInfo.versionName);
                            long longVersionCode;
                            // Below Android P the long code stays 0, so only versionCode decides.
                            // For example, versionCode 5100 adds the comment hint, while
                            // versionCode 5000 with a long code of 5000 does not.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                longVersionCode = packageInfo.getLongVersionCode();
                                Log.d("AppMarketUtils", "longVersionCode = " + packageInfo.getLongVersionCode());
                            } else {
                                longVersionCode = 0L;
                            }
                            // 版本 >= 5020 时附带评论参数
                            commentSupported = versionCode >= 5020 || (int) longVersionCode >= 5020;
                        } catch (Exception e) {
                            commentSupported = false;
                        }
                        if (commentSupported) {
                            uri = Uri.parse("market://details?id=" + CommonManager.application.getPackageName()
                                    + "&th_name=need_comment");
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.bbk.appstore");
                    // If Vivo's store cannot take the intent, the code falls through to the
                    // generic market lookup.
                    try {
                        appContext.startActivity(intent);
                        AppMarketUtils.reportJump(AppMarketUtils.marketPackage);
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // 系统默认应用商店
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + CommonManager.application.getPackageName()));
                // The intent is started only when at least one activity matches the market link
                // under MATCH_DEFAULT_ONLY; a failed query leaves resolvable false and leads to
                // the feedback screen.
                boolean resolvable = false;
                try {
                    List<ResolveInfo> list = appContext.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    resolvable = list != null && list.size() > 0;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (resolvable) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        appContext.startActivity(intent);
                        AppMarketUtils.reportJump("system");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Returns even if startActivity threw, so a resolvable link whose launch fails
                    // never reaches the feedback fallback.
                    return;
                }

                // 无可用商店时跳转反馈
                XBApplication application = XBApplication.instance;
                UIUtils.getString(R.string.xb_rb_thanks);
                // Reached only when no store branch returned; the jump is reported as "feedback".
                ScrUtils.openFeedback(application);
                AppMarketUtils.reportJump("feedback");
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records a done time like the rate button, then opens feedback directly without
                // trying any store.
                PraiseDialogManager manager = PraiseDialogManager.Singleton.instance;
                manager.doneTime = System.currentTimeMillis();
                SharedPreferences preferences = SharePrefHelper.getInstance().preferences;
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("xb_done_time_ms", manager.doneTime);
                    editor.apply();
                }
                SharePrefHelper.getInstance().putInt(0, "xb_cur_finish_count");
                PraiseDialog.this.dismiss();
                XBApplication application = XBApplication.instance;
                UIUtils.getString(R.string.xb_rb_thanks);
                ScrUtils.openFeedback(application);
                AppMarketUtils.reportJump("feedback");
            }
        });
        // The show event is reported each time the views are initialised, before any click.
        XBEventUtils.reportPraiseDialog("Show", "PraiseDialog");
    }

    @Override
    public final void initData() {
    }

}
