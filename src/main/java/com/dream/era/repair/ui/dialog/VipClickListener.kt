/*
 * Closes the VIP dialog on either button click; the action type is read, but both branches only
 * dismiss.
 */
package com.dream.era.repair.ui.dialog

import android.view.View

class VipClickListener(val dialog: VipDialog, val actionType: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionType) {
            0 -> {
                // 右按钮
                dialog.dismiss()
            }
            else -> {
                // 左按钮
                dialog.dismiss()
            }
        }
    }
}
