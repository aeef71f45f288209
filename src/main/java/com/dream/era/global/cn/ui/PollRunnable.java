/*
 * Runs one order-state poll of the given pay result activity on whatever thread executes it.
 */
package com.dream.era.global.cn.ui;

class PollRunnable implements Runnable {
    private final VIPPayResultActivity activity;

    PollRunnable(VIPPayResultActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.pollOrderState();
    }
}
