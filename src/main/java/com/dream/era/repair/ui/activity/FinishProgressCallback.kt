/*
 * Callback for the finish page's progress dialog and activity results. Cancelling shows a toast on
 * the dialog's context. An OK result from a launched activity shows a one-time success dialog,
 * whose confirm action goes to FixedConfirmCallback. The shared flag hasRepairedBefore on the
 * activity limits that dialog to the first OK result.
 */
package com.dream.era.repair.ui.activity

import android.app.Activity
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.R
import com.dream.era.repair.ui.dialog.ConfirmFixedDialog

class FinishProgressCallback(
    private val activity: FinishActivity
) : IProgressCallback, ActivityResultCallback<ActivityResult> {

    override fun onCancel() {
        // checkNotNull throws IllegalStateException if the activity has no progress dialog when
        // cancel fires.
        val dlg = checkNotNull(activity.progressDialog)
        XBToast.makeText(dlg.context, Toast.LENGTH_SHORT, UIUtils.getString(R.string.msg_cancel)).show()
    }

    override fun onActivityResult(result: ActivityResult) {
        Logger.debug("FinishActivity", "onResult回调")
        // Setting the flag before showing means later OK results, for example from another
        // preview, show nothing.
        if (result.resultCode == Activity.RESULT_OK && !activity.hasRepairedBefore) {
            activity.hasRepairedBefore = true
            val title = UIUtils.getString(R.string.title_repair_successful)
            val message = UIUtils.getString(R.string.fix_new_video)
            val okText = UIUtils.getString(R.string.continue_repairing)
            ConfirmFixedDialog(
                activity,
                title,
                message,
                okText,
                FixedConfirmCallback(activity)
            ).show()
        }
    }
}
