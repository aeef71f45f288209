/*
 * Passes a click on one of the confirm dialog's two buttons to its callback, then dismisses the
 * dialog.
 */
package com.dream.era.repair.ui.dialog

import android.view.View

class ConfirmFixedClickListener(val dialog: ConfirmFixedDialog, val actionType: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 0：右按钮，其他：左按钮
        when (actionType) {
            0 -> {
                dialog.callback?.onConfirm()
                // Dismiss runs even when the callback is null, so the dialog still closes.
                dialog.dismiss()
            }
            else -> {
                dialog.callback?.onCancel()
                dialog.dismiss()
            }
        }
    }
}
