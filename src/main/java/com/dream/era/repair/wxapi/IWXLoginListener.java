/*
 * Callbacks for each outcome of a WeChat login, forwarded by WeiXinManager.
 */
package com.dream.era.repair.wxapi;

public interface IWXLoginListener {
    void onAuthCancel();

    void onCancel();

    void onClientSuccess(String code);

    void onError(String errorMsg);

    void onSuccess(String code);
}
