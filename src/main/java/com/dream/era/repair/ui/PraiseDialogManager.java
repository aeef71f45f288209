/*
 * Builds one shared holder of rating-prompt state on first access to Singleton.instance. It reads
 * a JSON config from GlobalSDK: for VIP users the VIP key replaces the regular one, and a built-in
 * JSON is used when the chosen config is empty. Of that config only canceled_outside is kept. The
 * last cancel and done times are restored from shared preferences, falling back to 0 when the keys
 * are absent or preferences are null. PraiseDialog updates these fields and the stored values on
 * each button press.
 */
package com.dream.era.repair.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好评弹框管理类
 */
public class PraiseDialogManager {

    private static final String TAG = "PraiseDialogManager";

    public boolean canceledOutside;
    public long cancelTime; // 取消最近一次时间  单位ms
    public long doneTime; // 点击去五星好评时间 单位ms

    public static final class Singleton {
        public static final PraiseDialogManager instance;

        static {
            PraiseDialogManager manager = new PraiseDialogManager();
            // true is the fallback when the JSON fails to parse; the built-in JSON sets false, so
            // without a remote config the dialog cannot be cancelled by back press or outside
            // touch.
            manager.canceledOutside = true;
            String config = GlobalSDK.getConfig("praise_dialog_config");
            if (GlobalSDK.isVip()) {
                config = GlobalSDK.getConfig("vip_praise_dialog_config");
            }
            if (TextUtils.isEmpty(config)) {
                config = "{\"finish_count\":1,\"expired_time_ms\":1777420452000,\"retry_interval\":0,\"next_interval\":0,\"canceled_outside\":false}";
            }
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject jo = new JSONObject(config);
                    // 仅保留 canceled_outside，其余配置只读取不保存
                    jo.optInt("finish_count", 3);
                    jo.optInt("retry_interval", 3);
                    jo.optLong("expired_time_ms", 0);
                    jo.optInt("next_interval", 30);
                    manager.canceledOutside = jo.optBoolean("canceled_outside", true);
                } catch (JSONException e) {
                    Logger.error(TAG, e.getLocalizedMessage(), e);
                }
            }
            SharedPreferences finishPreferences = SharePrefHelper.getInstance().preferences;
            if (finishPreferences != null) {
                finishPreferences.getInt("xb_cur_finish_count", 0);
            }
            SharedPreferences cancelPreferences = SharePrefHelper.getInstance().preferences;
            manager.cancelTime = cancelPreferences != null ? cancelPreferences.getLong("xb_cancel_time_ms", 0L) : 0L;
            SharedPreferences donePreferences = SharePrefHelper.getInstance().preferences;
            manager.doneTime = donePreferences != null ? donePreferences.getLong("xb_done_time_ms", 0L) : 0L;
            instance = manager;
        }
    }

}
