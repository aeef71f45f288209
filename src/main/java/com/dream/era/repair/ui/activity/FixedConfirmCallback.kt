/*
 * Handles the user's answer to whether the repaired video now plays correctly. It records 1 or 0
 * in AnalyticsHelper.userConfirmResult and reports an event before showing a follow-up dialog. A
 * yes leads to the praise dialog; a no leads to one of two dialogs, chosen by
 * AnalyticsHelper.errIsNotBroken.
 */
package com.dream.era.repair.ui.activity

import android.app.Dialog
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.UIUtils
import com.dream.era.repair.AnalyticsHelper
import com.dream.era.repair.R
import com.dream.era.repair.ui.PraiseDialog
import com.dream.era.repair.ui.dialog.ConfirmFixedDialog
import com.dream.era.repair.ui.dialog.RepairFailedGuideDialog
import com.dream.era.repair.utils.ScrUtils

internal class FixedConfirmCallback(
    private val activity: FinishActivity
) : ICallback {

    // 是(已修复正常)
    override fun onConfirm() {
        AnalyticsHelper.userConfirmResult = 1
        // 记录「用户确认修复成功」
        AnalyticsHelper.reportEvent("repair_finish_fixed_yes", AnalyticsHelper.buildReportBundle())
        PraiseDialog(activity).show()
    }

    // 否(未修复)
    override fun onCancel() {
        // 记录「用户确认修复失败」
        AnalyticsHelper.userConfirmResult = 0
        AnalyticsHelper.reportEvent("repair_finish_fixed_no", AnalyticsHelper.buildReportBundle())

        val dialog: Dialog
        // When errIsNotBroken equals 1, the dialog's only action opens feedback. Any other value
        // gets the failure guide, where retry calls restartRepair on the finish page and confirm
        // opens feedback. Both dialogs do nothing on cancel.
        if (AnalyticsHelper.errIsNotBroken == 1) {
            dialog = ConfirmFixedDialog(activity,
                UIUtils.getString(R.string.dialog_contents_not_broken_title),
                UIUtils.getString(R.string.dialog_contents_not_broken_body),
                UIUtils.getString(R.string.action_send_report),
                object : ICallback {
                    override fun onCancel() {
                    }
                    override fun onConfirm() {
                        val title = UIUtils.getString(R.string.feedback_title_fixed_noResult)
                        ScrUtils.openFeedback(activity)
                    }
                })

        } else {
            dialog = RepairFailedGuideDialog( activity,
                object : RepairFailedGuideDialog.IRepairableCallback {
                    override fun onRetry() {
                        // Retrying closes the finish page, because restartRepair calls finish
                        // after starting ReadyActivity.
                        activity.restartRepair()
                    }

                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                        val title = UIUtils.getString(R.string.feedback_title_fixed_noResult)
                        ScrUtils.openFeedback(activity)
                    }
                })
        }
        dialog.show()
    }
}
