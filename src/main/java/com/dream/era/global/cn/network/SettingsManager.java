/*
 * Holder builds the single instance on the first getInstance, and the constructor loads the cached
 * settings from prefs. refreshSettings moves the fetch to ThreadPlus when it is called on the main
 * thread. doRefresh parses the answer, updates both fields and the cache, then calls the listener
 * and posts UpdateSettingsEvent. Being logged in means only that a stored token is non-empty, and
 * isVip builds on that check.
 */
package com.dream.era.global.cn.network;

import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.api.ISettingsListener;
import com.dream.era.global.api.event.UpdateSettingsEvent;
import com.dream.era.global.api.model.SettingsData;
import com.dream.era.repair.wxapi.WeiXinManager;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The logged-in user's member settings from the account server, kept in "key_settings_data" so
 * they show at the next start. A listener hears onFinished on success and onResult(code, msg) on
 * failure, on the thread the request ran on.
 */
public class SettingsManager {
    private static final String TAG = "SettingsManager";

    /**
     * Volatile so that a refresh on a worker thread is seen by readers on the main thread;
     * settingsData and settingsJson are written one after the other, not as a pair.
     */
    public volatile SettingsData settingsData;
    public volatile String settingsJson = "";

    private SettingsManager() {
        String json = SharePrefHelper.getInstance().getString("key_settings_data");
        if (!TextUtils.isEmpty(json)) {
            try {
                settingsData = new Gson().fromJson(json, SettingsData.class);
                settingsJson = json;
            } catch (Throwable t) {
                Logger.e(TAG, t.getLocalizedMessage());
            }
        }
    }

    public static SettingsManager getInstance() {
        return Holder.instance;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(SharePrefHelper.getInstance().getString("key_weixin_token"));
    }

    /**
     * Only the server's settings make a member: days of membership left.
     */
    public boolean isVip() {
        // The field is read once into data so that a refresh can't swap it between the null check
        // and the days test; e.g. with 0 days left the user is not VIP, even when logged in.
        SettingsData data = settingsData;
        return isLogin() && data != null && data.mSurplusDays > 0;
    }

    /**
     * Fetches the settings for the stored token; off the main thread when called on it.
     */
    public void refreshSettings(final ISettingsListener listener) {
        // Off the main thread the fetch runs in place, so the listener is called on the caller's
        // thread.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    doRefresh(listener);
                }
            });
        } else {
            doRefresh(listener);
        }
    }

    private void doRefresh(ISettingsListener listener) {
        // Without a token no request is made, and the listener gets code 400.
        if (!isLogin()) {
            Logger.d(TAG, "doRefresh() 未登录");
            if (listener != null) {
                listener.onResult(400, "not logged in");
            }
            return;
        }
        // code stays -1 unless the server's JSON has an errorCode; an exception or an empty answer
        // also reports -1.
        int code = -1;
        String msg = "";
        try {
            String response = NetWorKManager.requestSettings();
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.optJSONObject("data");
                // Success needs both success=true and a data object; e.g. {"success":true} without
                // data takes the error path, with code -1 from the missing errorCode.
                if (jsonObject.optBoolean("success", false) && data != null) {
                    String json = data.toString();
                    // Gson parses before anything is stored, so a parse exception leaves the old
                    // settings and the cache in place.
                    settingsData = new Gson().fromJson(json, SettingsData.class);
                    settingsJson = json;
                    SharePrefHelper.getInstance().putString("key_settings_data", json);
                    if (listener != null) {
                        listener.onFinished();
                    }
                    // The event is posted only after the listener's onFinished has returned.
                    EventBus.getDefault().post(new UpdateSettingsEvent());
                    return;
                }
                code = jsonObject.optInt("errorCode", -1);
            }
            // The raw response becomes the message for empty and rejected answers alike.
            msg = "get_settings response: " + response;
        } catch (Throwable t) {
            // An exception's message can be null, and then the listener receives null.
            msg = t.getLocalizedMessage();
        }
        Logger.e(TAG, "doRefresh() failed; " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * Ends the session: token and settings go, in memory and in prefs.
     */
    public void clearSettings(ISettingsListener listener) {
        // Logs out through WeiXinManager; afterwards the listener always hears onFinished, as this
        // path has no failure case.
        WeiXinManager.getInstance().logout();
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * The JVM initializes Holder, and so runs the constructor's prefs read, exactly once on the
     * first getInstance, with no explicit locking.
     */
    private static final class Holder {
        static final SettingsManager instance = new SettingsManager();
    }
}
