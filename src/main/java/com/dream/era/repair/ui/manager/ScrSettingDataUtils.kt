package com.dream.era.repair.ui.manager

import com.dream.era.common.utils.UIUtils
import com.dream.era.repair.R
import com.dream.era.repair.ui.activity.AboutUsActivity2
import com.dream.era.repair.ui.dialog.CommonOptionDialog
import com.dream.era.repair.ui.model.ItemCore

/**
 * The language options of the About page. An option's index is its key in
 * XBApplication.localeMap; the first option follows the system language.
 */
object ScrSettingDataUtils {

    private val LANGUAGE_NAMES = intArrayOf(
        R.string.language_follow_system,
        R.string.language_chinese_simplified,
        R.string.language_chinese_traditional,
        R.string.language_english
    )

    @JvmStatic
    fun getLanguageList(): List<ItemCore> {
        return LANGUAGE_NAMES.mapIndexed { index, res ->
            val name = UIUtils.getString(res)
            ItemCore(index, index, name, null, name)
        }
    }

    @JvmStatic
    fun getCurrentLanguage(): ItemCore {
        val list = getLanguageList()
        return list.getOrNull(ScrSettingDataHelper.getInstance().languageIndex)
            ?: list[AboutUsActivity2.DEFAULT_INDEX]
    }

    /**
     * The options for CommonOptionDialog, with the current language selected.
     */
    @JvmStatic
    fun getOptionList(): CommonOptionDialog.CommonData<ItemCore> {
        val data = CommonOptionDialog.CommonData<ItemCore>()
        data.title = UIUtils.getString(R.string.language_select_title)
        data.items = LinkedHashSet(getLanguageList())
        data.selectedId = getCurrentLanguage().id
        return data
    }
}
