/*
 * Handles a language choice from an option dialog tied to AboutUsActivity2. It stores the chosen
 * index, updates the label and applies the locale, and if that succeeds it shows a toast and
 * restarts the home three seconds later. The restart goes through the activity's mainHandler.
 */
package com.dream.era.repair.ui.activity

import android.content.Intent
import android.widget.Toast
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.language.MultiLanguages
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.R
import com.dream.era.repair.RepairActivity
import com.dream.era.repair.app.XBApplication
import com.dream.era.repair.ui.manager.ScrSettingDataHelper
import com.dream.era.repair.ui.model.IOptionDialogCallback
import com.dream.era.repair.ui.model.ItemCore

class LanguageSelectListener(val activity: AboutUsActivity2) : IOptionDialogCallback<Any> {

    public override fun onItemSelected(item: ItemCore?) {
        if (item == null) {
            return
        }
        val scrSettingDataHelper = ScrSettingDataHelper.getInstance()
        val index = item.index
        // A negative index is not saved, yet the label still changes and the locale lookup still
        // runs with that index.
        if (index >= 0) {
            scrSettingDataHelper.languageIndex = index
            SharePrefHelper.getInstance().putInt(scrSettingDataHelper.languageIndex, "key_language")
        }
        activity.languageText?.setText(item.text)
        val locale = XBApplication.localeMap.get(index)
        // With no mapped locale, the activity is synced to the current app locale and the flow
        // goes on. When setLocale returns false, the method stops here, so no toast and no restart
        // follow.
        if (locale == null) {
            MultiLanguages.syncActivityLocale(activity)
        } else if (!MultiLanguages.setLocale(activity, locale)) {
            return
        }
        XBToast.makeText(
            activity,
            Toast.LENGTH_SHORT,
            UIUtils.getString(R.string.language_change_success)
        ).show()
        // RestartHomeRunnable runs 3000 ms later on the activity's main handler.
        activity.mainHandler.postDelayed(RestartHomeRunnable(), 3000)
    }

    /**
     * Restarts the home in a fresh task, so every screen is created again in the new language.
     */
    inner class RestartHomeRunnable : Runnable {
        override fun run() {
            val intent = Intent(activity, RepairActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes every activity of the old task before
            // RepairActivity starts, and finish() also closes this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
