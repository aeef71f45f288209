/*
 * Receives WeChat SDK callbacks. Both launch and re-delivered intents go to the shared IWXAPI's
 * handleIntent, which calls back onReq or onResp. onResp turns an auth result into one
 * WeiXinManager login callback and finishes the activity, so the login flow continues in
 * WeiXinManager rather than here.
 */
package com.dream.era.repair.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.cn.ui.BaseActivity;
import com.dream.era.repair.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate() called;");
        // getInstance() here can be the first access, which builds the manager and registers the
        // API before the intent is parsed.
        WeiXinManager.getInstance().api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent() called;");
        // Without this, a result delivered to an instance that is already running would never be
        // parsed.
        WeiXinManager.getInstance().api.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
        // Requests from WeChat are only logged, and the activity is left open.
        Logger.d(TAG, "onReq() called");
    }

    @Override
    public final void onResp(BaseResp resp) {
        Logger.d(TAG, "onResp() called");
        // A null response returns before finish(), so the activity stays open.
        if (resp == null) {
            return;
        }
        // The auth response is cast to SendAuth.Resp below. For a pay response, only ERR_AUTH_DENIED is
        // forwarded, and every other type just finishes.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    finish();
                } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                    WeiXinManager.getInstance().onAuthCancel();
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            // ERR_AUTH_DENIED goes to onAuthCancel, ERR_USER_CANCEL to onCancel, and ERR_OK to
            // onClientSuccess with the auth code. Any other value goes to onError with a localized message.
            int code = resp.errCode;
            if (code != BaseResp.ErrCode.ERR_AUTH_DENIED) {
                if (code != BaseResp.ErrCode.ERR_USER_CANCEL) {
                    if (code != BaseResp.ErrCode.ERR_OK) {
                        // The message comes from a string resource; the response's own error text
                        // is not passed on.
                        WeiXinManager.getInstance().onError(UIUtils.getString(R.string.wx_code_error));
                    } else {
                        // This cast depends on auth responses always being SendAuth.Resp.
                        String authCode = ((SendAuth.Resp) resp).code;
                        Logger.d(TAG, "code:------>" + authCode);
                        // onClientSuccess also starts the server login, so the code is exchanged
                        // from there.
                        WeiXinManager.getInstance().onClientSuccess(authCode);
                    }
                } else {
                    WeiXinManager.getInstance().onCancel();
                }
            } else {
                WeiXinManager.getInstance().onAuthCancel();
            }
            // Runs after every auth branch, so each auth result closes the activity once.
            finish();
        }
    }
}
