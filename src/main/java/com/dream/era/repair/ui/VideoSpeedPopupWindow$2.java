package com.dream.era.repair.ui;

/**
 * Package-private, so only classes in com.dream.era.repair.ui can create it.
 */
class VideoSpeedPopupWindow$2 implements Runnable {

    @Override
    public final void run() {
        throw null;
    }
}
