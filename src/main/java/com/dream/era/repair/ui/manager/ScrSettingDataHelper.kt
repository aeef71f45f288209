package com.dream.era.repair.ui.manager

import com.dream.era.common.SharePrefHelper
import com.dream.era.repair.ui.activity.AboutUsActivity2

/**
 * Settings chosen on the About page. languageIndex is the picked language option, stored under
 * "key_language" by whoever changes it.
 */
class ScrSettingDataHelper private constructor() {

    var languageIndex: Int = SharePrefHelper.getInstance().preferences
        ?.getInt("key_language", AboutUsActivity2.DEFAULT_INDEX) ?: AboutUsActivity2.DEFAULT_INDEX

    companion object {
        @Volatile
        private var instance: ScrSettingDataHelper? = null

        @JvmStatic
        fun getInstance(): ScrSettingDataHelper {
            return instance ?: synchronized(this) {
                instance ?: ScrSettingDataHelper().also { instance = it }
            }
        }
    }
}
