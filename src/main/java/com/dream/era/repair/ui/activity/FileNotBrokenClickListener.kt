/*
 * Click handler whose action code picks the behaviour. Code 0 opens the ready page with
 * FileNotBrokenActivity.errorMessage and closes the current page. Code 1 only closes it. Any other
 * code treats target as a ProgressDialog.
 */
package com.dream.era.repair.ui.activity

import android.view.View
import com.dream.era.common.base.ProgressDialog

class FileNotBrokenClickListener(
    private val action: Int,
    private val target: Any
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val activity = target as FileNotBrokenActivity
                activity.startActivity(
                    ReadyActivity.newIntent(activity, FileNotBrokenActivity.errorMessage)
                )
                activity.finish()
            }

            1 -> {
                val activity = target as FileNotBrokenActivity
                activity.finish()
            }

            else -> {
                // target must match the action code; any other type here throws
                // ClassCastException.
                val dialog = target as ProgressDialog
                val cb = dialog.callback
                if (cb != null) {
                    cb.onCancel()
                } else {
                    dialog.dismiss()
                }
            }
        }
    }
}
