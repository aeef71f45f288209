/*
 * Maps the checked radio id to a debug ad type and keeps it in ADCodeUtils and shared preferences.
 * The pangle button gives 0, admob 1, max 2, and any other id 3.
 */
package com.dream.era.repair.ui.activity

import android.widget.RadioGroup
import com.dream.era.common.SharePrefHelper
import com.dream.era.repair.R
import com.dream.era.repair.ad.ADCodeUtils

class DebugAdTypeListener(private val activity: AboutUsActivity2) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val type: Int = if (checkedId == R.id.ad_type_group_ad_pangle) {
            0
        } else if (checkedId == R.id.ad_type_group_ad_admob) {
            1
        } else if (checkedId == R.id.ad_type_group_ad_max) {
            2
        } else {
            3
        }
        // Preferences are written only when the type actually changes, so re-checking the same
        // button writes nothing.
        if (ADCodeUtils.cachedDebugAdType != type) {
            ADCodeUtils.cachedDebugAdType = type
            SharePrefHelper.getInstance()
                .putInt(ADCodeUtils.cachedDebugAdType, "debug_ad_type")
        }
    }
}
