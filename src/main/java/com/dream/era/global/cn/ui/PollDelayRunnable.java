/*
 * Runs one delayed order-state poll for the pay result screen; when fired on the main thread, it
 * hands the network call to a ThreadPlus worker instead of running it inline.
 */
package com.dream.era.global.cn.ui;

import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;

class PollDelayRunnable implements Runnable {
    private final VIPPayResultActivity activity;

    PollDelayRunnable(VIPPayResultActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Logger.d("VIPPayResultActivity", "延迟后，轮询拉取状态");
        // The handler that posts this uses the main looper, so the main-thread branch is the one
        // taken there.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new PollRunnable(activity));
        } else {
            activity.pollOrderState();
        }
    }
}
