package com.dream.era.repair.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dream.era.global.api.config.GlobalConfig;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * On each refresh broadcast, registers the app key again. It reads the current config every time,
 * so a key loaded after startup is applied.
 */
class WeiXinManager$1 extends BroadcastReceiver {
    public final WeiXinManager manager;

    public WeiXinManager$1(WeiXinManager manager) {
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
