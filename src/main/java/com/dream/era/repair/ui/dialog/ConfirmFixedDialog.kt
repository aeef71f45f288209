/*
 * Shows a dialog with a title and two buttons whose texts come from the constructor. Each button
 * is wired to a ConfirmFixedClickListener, which calls the stored callback and closes the dialog.
 */
package com.dream.era.repair.ui.dialog

import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.listener.ICallback
import com.dream.era.repair.R
import com.dream.era.repair.ui.activity.FinishActivity

class ConfirmFixedDialog(
    context: FinishActivity,
    title: String?,
    confirm: String?,
    cancel: String?,
    callback: ICallback?,
) : BaseDialog(context) {
    // 标题
    val titleText: String? = title

    // 确认按钮文案
    val confirmText: String? = confirm

    // 取消按钮文案
    val cancelText: String? = cancel
    /**
     * ConfirmFixedClickListener reads this on each click; when it is null, a click only dismisses
     * the dialog.
     */
    val callback: ICallback? = callback

    public override fun getLayoutId(): Int {
        return R.layout.xb_dialog_confirm_fixed_layout
    }

    /**
     * Each view is looked up by id and skipped if absent, and a null text shows as an empty
     * string.
     */
    public override fun initViews() {
        val titleTv = findViewById<TextView?>(R.id.dialog_title)
        if (titleTv != null) {
            titleTv.text = titleText ?: ""
        }
        val confirmView = findViewById<TextView?>(R.id.btn_right)
        if (confirmView != null) {
            confirmView.text = confirmText ?: ""
            // Type 0 makes this right button call onConfirm.
            confirmView.setOnClickListener(ConfirmFixedClickListener(this, 0))
        }
        val cancelView = findViewById<TextView?>(R.id.btn_left)
        if (cancelView != null) {
            cancelView.text = cancelText ?: ""
            // Type 1, like any non-zero value, makes the left button call onCancel.
            cancelView.setOnClickListener(ConfirmFixedClickListener(this, 1))
        }
    }
}
