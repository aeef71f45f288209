/*
 * Owns the app's single WeChat SDK connection, login state and pay requests. The first access
 * builds the manager, loads the saved token, registers the IWXAPI with the configured app key, and
 * adds a receiver that registers it again on WeChat's refresh broadcast. Login results from
 * WXEntryActivity are logged and forwarded to loginListener. onClientSuccess also exchanges the
 * code with the server, then stores the returned token and reports onSuccess or onError. pay sends
 * a PayReq whose result arrives in WXPayEntryActivity, and logout clears the token and cached
 * settings.
 */
package com.dream.era.repair.wxapi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.config.GlobalConfig;
import com.dream.era.global.api.event.UpdateSettingsEvent;
import com.dream.era.global.api.model.WXOrderBean;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.network.SettingsManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WeiXinManager implements IWXLoginListener {
    private static final String TAG = "WeiXinManager";

    /**
     * Set by each pay call and also sent as the request's extData; a later pay overwrites it.
     */
    public static String lastOutTradeNo;
    public IWXAPI api;
    /**
     * Assigned from outside; while it is null, the callbacks below only log.
     */
    public IWXLoginListener loginListener;
    /**
     * Mirrors "key_weixin_token" in SharePrefHelper and is loaded when the singleton is built.
     */
    public String token;

    /**
     * Singleton is initialized on the first access here, so GlobalCnConfigManager.application must
     * already be set, because registerReceiver is called on it.
     */
    public static WeiXinManager getInstance() {
        return Singleton.instance;
    }

    public final void updateToken(String token2) {
        // An empty or unchanged token does nothing, so no settings refresh happens.
        if (!TextUtils.isEmpty(token2) && !token2.equals(this.token)) {
            Logger.d(TAG, "updateWXToken() token发生变化，更新");
            if (token2.endsWith("\r\n")) {
                Logger.d(TAG, "去掉结尾的符号");
                // A trailing CRLF is cut off; for example, "abc\r\n" (length 5) becomes
                // substring(0, 3) = "abc".
                token2 = token2.substring(0, token2.length() - 2);
            }
            this.token = token2;
            SharePrefHelper.getInstance().putString("key_weixin_token", this.token);
            Logger.d(TAG, "updateWXToken() token更新了，需要更新会员settings");
            // Runs only after the new token is both in memory and persisted.
            SettingsManager.getInstance().refreshSettings(null);
        }
    }

    @Override
    public final void onCancel() {
        Logger.d(TAG, "onCancel() 用户取消登录");
        // Reading the field once into a local keeps the null check and the call on the same
        // listener, even if loginListener changes in between; the other forwarders do the same.
        IWXLoginListener listener = this.loginListener;
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public final void onAuthCancel() {
        Logger.d(TAG, "onCancel() 用户取消授权");
        IWXLoginListener listener = this.loginListener;
        if (listener != null) {
            listener.onAuthCancel();
        }
    }

    @Override
    public final void onClientSuccess(String code) {
        Logger.d(TAG, "onWXClientSuccess() 微信客户端确认登录成功，code = " + code);
        IWXLoginListener listener = this.loginListener;
        if (listener != null) {
            // The listener hears onClientSuccess before the server exchange, and onSuccess or
            // onError follows it.
            listener.onClientSuccess(code);
        }
        // The server request must not run on the main thread
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new ServerLoginTask(this, code));
        } else {
            loginWithServer(code);
        }
    }

    /**
     * This request blocks. It succeeds only when the reply is non-empty JSON with "success" true
     * and a "data" object holding a non-empty "token". For {"success":true,"data":{"token":"t1"}}
     * it stores "t1" and calls onSuccess with the WeChat code, not the token. Any failed check
     * calls onError with a fixed message, and any thrown error calls onError with that error's
     * message.
     */
    public final void loginWithServer(String code) {
        Logger.d(TAG, "doServerWXLogin() called; 进行登录，code = " + code);
        try {
            String result = NetWorKManager.requestWXLogin(code);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optBoolean("success", false)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String token2 = data.optString("token", "");
                        if (!TextUtils.isEmpty(token2)) {
                            updateToken(token2);
                            onSuccess(code);
                            return;
                        }
                    }
                }
            }
            Logger.e(TAG, "登录失败，异常");
            onError("等录异常，返回结果异常");
        } catch (Throwable tr) {
            Logger.e(TAG, tr.getLocalizedMessage());
            onError("登录异常了，tr = " + tr.getLocalizedMessage());
        }
    }

    @Override
    public final void onSuccess(String code) {
        Logger.d(TAG, "onSuccess() 登录成功；code = " + code);
        IWXLoginListener listener = this.loginListener;
        if (listener != null) {
            listener.onSuccess(code);
        }
    }

    @Override
    public final void onError(String msg) {
        Logger.d(TAG, "onError() 登录异常；msg = " + msg);
        IWXLoginListener listener = this.loginListener;
        if (listener != null) {
            listener.onError(msg);
        }
    }

    /**
     * Copies the server-issued order fields into a PayReq unchanged; the return value of sendReq
     * is not checked, and the result arrives later in WXPayEntryActivity.
     */
    public final void pay(WXOrderBean order) {
        PayReq request = new PayReq();
        request.appId = order.mAppId;
        request.partnerId = order.mPartnerId;
        request.prepayId = order.mPrepayId;
        request.packageValue = order.mPackage;
        request.nonceStr = order.mNonceStr;
        request.timeStamp = order.mTimeStamp;
        request.sign = order.mSign;
        lastOutTradeNo = order.mOutTradeNo;
        request.extData = lastOutTradeNo;
        this.api.sendReq(request);
    }

    public final void logout() {
        // Clears the token and cached settings in memory and in SharePrefHelper, then posts
        // UpdateSettingsEvent so subscribers can reload; loginListener is left as it is.
        this.token = "";
        SharePrefHelper.getInstance().putString("key_weixin_token", "");
        SettingsManager settingsManager = SettingsManager.getInstance();
        settingsManager.settingsData = null;
        settingsManager.settingsJson = "";
        SharePrefHelper.getInstance().putString("key_settings_data", "");
        EventBus.getDefault().post(new UpdateSettingsEvent());
    }

    public static final class Singleton {
        public static final WeiXinManager instance;

        static {
            WeiXinManager manager = new WeiXinManager();
            manager.token = SharePrefHelper.getInstance().getString("key_weixin_token");
            Application context = GlobalCnConfigManager.application;
            GlobalConfig config = GlobalCnConfigManager.globalConfig;
            String appKey2 = "";
            String appKey;
            // A missing config or key falls back to an empty app key; the same lookup is repeated
            // below for registerApp.
            if (config == null || (appKey = config.weiXinAppkey) == null) {
                appKey = "";
            }
            IWXAPI iwxapi2 = manager.api = WXAPIFactory.createWXAPI(context, appKey, true);
            GlobalConfig config2 = GlobalCnConfigManager.globalConfig;
            if (config2 != null) {
                String configAppKey = config2.weiXinAppkey;
                if (configAppKey != null) {
                    appKey2 = configAppKey;
                }
            }
            iwxapi2.registerApp(appKey2);
            RefreshReceiver receiver = new RefreshReceiver(manager);
            // From API 26 up, the receiver is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
            }
            // Assigned last, so the instance is published only after the API and receiver are set
            // up; an exception above fails the class initialization.
            instance = manager;
        }
    }

    /**
     * Registers the API again, using the key read from the config at receive time.
     */
    static class RefreshReceiver extends BroadcastReceiver {
        public final WeiXinManager manager;

        public RefreshReceiver(WeiXinManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            IWXAPI iwxapi;
            String appKey;
            iwxapi = this.manager.api;
            GlobalConfig config = GlobalCnConfigManager.globalConfig;
            if (config == null || (appKey = config.weiXinAppkey) == null) {
                appKey = "";
            }
            iwxapi.registerApp(appKey);
        }
    }

    /**
     * Runs the server login on a ThreadPlus thread, so onSuccess and onError then fire on that
     * thread, not on the main one.
     */
    static class ServerLoginTask implements Runnable {
        public final String code;
        public final WeiXinManager manager;

        public ServerLoginTask(WeiXinManager manager, String code) {
            this.manager = manager;
            this.code = code;
        }

        @Override
        public final void run() {
            this.manager.loginWithServer(this.code);
        }
    }
}
