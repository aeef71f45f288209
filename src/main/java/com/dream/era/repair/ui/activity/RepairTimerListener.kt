package com.dream.era.repair.ui.activity

import com.dream.era.repair.utils.TimerTaskUtil

class RepairTimerListener(
    private val activity: RepairingActivity,
    private val totalSize: Long
) : TimerTaskUtil.ITimerTaskListener {

    /**
     * Each tick posts an update to the main handler, passing the source size as the total size.
     */
    override fun onTimerTick() {
        activity.mainHandler.post(RepairProgressRunnable(activity, totalSize))
    }
}
