/*
 * Long-press handler that trims the version label's text, copies it to the clipboard and confirms
 * with a short toast. It returns true so the long press is consumed.
 */
package com.dream.era.repair.ui.activity

import android.view.View
import android.widget.Toast
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.R
import com.dream.era.repair.utils.SystemShareUtils

class CopyDeviceInfoListener(private val activity: AboutUsActivity2) :
    View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        var text = activity.versionLabel?.text.toString()
        var startIndex = 0
        var endIndex = text.length - 1
        var isNonSpaceFound = false
        // Trims from both ends any character whose code is at or below the space character. For
        // example, two spaces, v1.2 and a newline become v1.2. Empty or all-blank text leaves
        // startIndex past endIndex, which gives an empty string.
        while (startIndex <= endIndex) {
            val isSpace =
                text.get(if (!isNonSpaceFound) startIndex else endIndex).code - ' '.code <= 0
            if (!isNonSpaceFound) {
                if (!isSpace) {
                    isNonSpaceFound = true
                } else startIndex++
            } else if (!isSpace) {
                break
            } else {
                endIndex--
            }
        }
        text = text.subSequence(startIndex, endIndex + 1).toString()

        Logger.d("AboutUsActivity", "长按复制设备信息 text: " + text)

        SystemShareUtils.copyText(text)
        XBToast.makeText(
            activity,
            Toast.LENGTH_SHORT,
            UIUtils.getString(R.string.copy_device_info_tips)
        ).show()
        return true
    }
}
