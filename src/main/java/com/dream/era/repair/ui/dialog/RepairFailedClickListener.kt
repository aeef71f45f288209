/*
 * Maps a click on one of the repair-failed dialog's three controls to confirm, cancel or retry on
 * its callback, then dismisses the dialog.
 */
package com.dream.era.repair.ui.dialog

import android.view.View

class RepairFailedClickListener(
    val dialog: RepairFailedGuideDialog,
    val actionType: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 0：右按钮，1：左按钮，其他：tv_close
        when (actionType) {
            0 -> {
                dialog.callback?.onConfirm()
                dialog.dismiss()
            }
            1 -> {
                dialog.callback?.onCancel()
                dialog.dismiss()
            }
            else -> {
                // onRetry exists only on IRepairableCallback, which is the dialog's callback type.
                dialog.callback?.onRetry()
                dialog.dismiss()
            }
        }
    }
}
