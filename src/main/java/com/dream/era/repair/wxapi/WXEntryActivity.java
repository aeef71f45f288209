package com.dream.era.repair.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.cn.ui.BaseActivity;
import com.dream.era.repair.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat SDK callbacks. Every non-null response ends in finish(); a null response returns
 * without finishing.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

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

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public final void onReq(BaseReq baseReq) {
        Logger.d(TAG, "onReq() called");
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public final void onResp(BaseResp resp) {
        Logger.d(TAG, "onResp() called");
        if (resp == null) {
            return;
        }
        // Type 1 is the auth response, cast to SendAuth.Resp below. For type 5, only errCode -4 is
        // forwarded, and every other type just finishes.
        if (resp.getType() != 1) {
            if (resp.getType() != 2) {
                if (resp.getType() != 5) {
                    finish();
                } else if (resp.errCode == -4) {
                    WeiXinManager.getInstance().onAuthCancel();
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            // errCode -4 goes to onAuthCancel, -2 to onCancel, and 0 to onClientSuccess with the
            // auth code. Any other value goes to onError with a localized message.
            int code = resp.errCode;
            if (code != -4) {
                if (code != -2) {
                    if (code != 0) {
                        WeiXinManager.getInstance().onError(UIUtils.getString(R.string.wx_code_error));
                    } else {
                        // This cast depends on type 1 responses always being SendAuth.Resp.
                        String code2 = ((SendAuth.Resp) resp).code;
                        Logger.d(TAG, "code:------>" + code2);
                        WeiXinManager.getInstance().onClientSuccess(code2);
                    }
                } else {
                    WeiXinManager.getInstance().onCancel();
                }
            } else {
                WeiXinManager.getInstance().onAuthCancel();
            }
            finish();
        }
    }
}
