/*
 * Implements every IWXLoginListener callback as an empty final method, so no login outcome reaches
 * a subclass through these callbacks.
 */
package com.dream.era.repair.wxapi;

public abstract class EmptyWXLoginListener implements IWXLoginListener {
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onAuthCancel() {
    }

    @Override
    public final void onClientSuccess(String code) {
    }

    @Override
    public final void onSuccess(String code) {
    }

    @Override
    public final void onError(String errorMsg) {
    }
}
