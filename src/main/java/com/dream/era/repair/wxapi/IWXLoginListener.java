package com.dream.era.repair.wxapi;

/**
 * Login callbacks. WeiXinManager implements these and forwards each one to its loginListener.
 */
public interface IWXLoginListener {
    void onAuthCancel();

    void onCancel();

    void onClientSuccess(String str);

    void onError(String str);

    void onSuccess(String str);
}
