/*
 * Inflates the repair-failed guide layout and binds its close, left and right controls to
 * RepairFailedClickListener with types 2, 1 and 0. The listener then calls onRetry, onCancel or
 * onConfirm on the given callback and dismisses the dialog.
 */
package com.dream.era.repair.ui.dialog

import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.listener.ICallback
import com.dream.era.repair.BaseActivity
import com.dream.era.repair.R

class RepairFailedGuideDialog(context: BaseActivity, val callback: IRepairableCallback?) :
    BaseDialog(context) {
    public override fun getLayoutId(): Int {
        return R.layout.xb_dialog_repair_failed_guide_layout
    }

    public override fun initViews() {
        val tvClose = findViewById<TextView?>(R.id.tv_close)
        tvClose?.setOnClickListener(RepairFailedClickListener(this, 2))
        val tvRepairFailedCancel = findViewById<TextView?>(R.id.btn_left)
        tvRepairFailedCancel?.setOnClickListener(RepairFailedClickListener(this, 1))
        val tvConfirm = findViewById<TextView?>(R.id.btn_right)
        tvConfirm?.setOnClickListener(RepairFailedClickListener(this, 0))
    }

    /**
     * Extends ICallback with onRetry so the close control has an action of its own.
     */
    interface IRepairableCallback : ICallback {
        fun onRetry()
    }
}
