/*
 * Handles taps on one row of the about screen, chosen by menuIndex. Index 0 counts rapid taps
 * through the activity's shared lastClickTime and clickCount fields and shows device info once
 * enough taps arrive. Index 1 opens an option dialog from ScrSettingDataUtils. Index 2 opens the
 * user agreement in WebViewActivity, and any other index opens the privacy policy there.
 */
package com.dream.era.repair.ui.activity

import android.view.View
import com.dream.era.common.utils.UIUtils
import com.dream.era.repair.R
import com.dream.era.repair.ui.dialog.CommonOptionDialog
import com.dream.era.repair.ui.manager.ScrSettingDataUtils
import com.dream.era.repair.utils.XBUtils
import com.dream.era.repair.webview.WebViewActivity

class AboutUsClickListener(
    private val activity: AboutUsActivity2,
    private val menuIndex: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (menuIndex) {
            0 -> {
                val currentTime = System.currentTimeMillis()
                // The gap is measured from the previous tap, not the first. Taps at 0, 400, 800,
                // 1200, 1600 and 2000 ms give counts 1 to 6, and only the sixth passes the check
                // below. A pause of 1000 ms or more resets the count to 1.
                if (currentTime - activity.lastClickTime < 1000L) {
                    activity.clickCount = activity.clickCount + 1
                } else {
                    activity.clickCount = 1
                }
                activity.lastClickTime = currentTime

                if (activity.clickCount > 5) {
                    // 显示调试信息
                    activity.versionLabel!!.setText(XBUtils.buildDeviceInfo)
                }
            }

            1 -> CommonOptionDialog(
                activity, ScrSettingDataUtils.getOptionList(), LanguageSelectListener(activity)
            ).show()

            2 -> activity.startActivity(
                WebViewActivity.buildIntent(
                    activity, UIUtils.getString(R.string.user_agreement_url),
                    UIUtils.getString(R.string.user_agreement)
                )
            )

            else -> activity.startActivity(
                WebViewActivity.buildIntent(
                    activity, UIUtils.getString(R.string.within_url),
                    UIUtils.getString(R.string.privacy_policy)
                )
            )
        }
    }
}
