/*
 * Receives WeChat pay results through the shared IWXAPI. For responses of type 5 it acts on the
 * error code and then finishes; other response types are ignored and the activity stays open.
 */
package com.dream.era.repair.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.dream.era.common.utils.Logger;
import com.dream.era.global.cn.ui.BaseActivity;
import com.dream.era.global.cn.ui.VIPPayResultActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate() called;");
        WeiXinManager.getInstance().api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent() called;");
        WeiXinManager.getInstance().api.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
        // Requests are only logged.
        Logger.d(TAG, "onReq() called");
    }

    @Override
    public final void onResp(BaseResp resp) {
        Logger.d(TAG, "onResp() called");
        if (resp.getType() == 5) {
            Logger.i(TAG, "onPayFinish,errCode=" + resp.errCode);
            int code = resp.errCode;
            // Code -4 reports onAuthCancel to the login listener, 0 opens VIPPayResultActivity,
            // and any other code only finishes.
            if (code != -4) {
                if (code == 0) {
                    // The result screen gets no extras; the order number is kept in
                    // WeiXinManager.lastOutTradeNo.
                    startActivity(new Intent(this, VIPPayResultActivity.class));
                }
            } else {
                WeiXinManager.getInstance().onAuthCancel();
            }
            finish();
        }
    }
}
