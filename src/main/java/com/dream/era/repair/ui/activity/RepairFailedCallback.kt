/*
 * Callback for the repair-failed guide dialog. Retry reopens the video picker on ReadyActivity,
 * confirm opens feedback through ScrUtils, and cancel does nothing.
 */
package com.dream.era.repair.ui.activity

import com.dream.era.common.utils.UIUtils
import com.dream.era.repair.R
import com.dream.era.repair.ui.dialog.RepairFailedGuideDialog
import com.dream.era.repair.utils.ScrUtils

class RepairFailedCallback(private val activity: ReadyActivity) :
    RepairFailedGuideDialog.IRepairableCallback {
    override fun onCancel() {
        // Do nothing
    }

    override fun onConfirm() {
        UIUtils.getString(R.string.we_repair_video_failed)
        ScrUtils.openFeedback(activity)
    }

    override fun onRetry() {
        activity.openPicker()
    }
}
