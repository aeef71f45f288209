package com.dream.era.repair.wxapi;

/**
 * Runs loginWithServer on a background thread when onClientSuccess is called on the main thread.
 */
class WeiXinManager$2 implements Runnable {
    public final String code;
    public final WeiXinManager manager;

    public WeiXinManager$2(WeiXinManager manager, String code) {
        this.manager = manager;
        this.code = code;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.manager.loginWithServer(this.code);
    }
}
