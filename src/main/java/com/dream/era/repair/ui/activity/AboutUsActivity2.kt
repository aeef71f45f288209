/*
 * Shows the about screen: an account card from DependManager, rows for version, language, privacy,
 * terms, help and copy, and debug-only controls for ad type, ad blocking and forced VIP. onCreate
 * binds every view first and then wires the listeners. Row clicks go to AboutUsClickListener with
 * a row code, and a long press on the version label goes to CopyDeviceInfoListener. The activity
 * registers on EventBus in onCreate and unregisters in onDestroy; in between, onResume and
 * settings events refresh the account card. LanguageSelectListener reaches back into languageText
 * and mainHandler, so those two fields are shared with it.
 */
package com.dream.era.repair.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.dream.era.common.SharePrefHelper
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.EmptyAccountCard
import com.dream.era.global.api.api.IAccountCardApi
import com.dream.era.global.api.event.UpdateSettingsEvent
import com.dream.era.global.api.manager.DependManager
import com.dream.era.repair.BaseActivity
import com.dream.era.repair.R
import com.dream.era.repair.ad.ADCodeUtils
import com.dream.era.repair.ad.ADManager
import com.dream.era.repair.ui.manager.ScrSettingDataUtils
import com.dream.era.repair.utils.ScrUtils
import com.dream.era.repair.utils.SystemShareUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AboutUsActivity2 : BaseActivity() {

    companion object {
        @JvmField
        val DEFAULT_INDEX = 0

        /**
         * Android throws when an activity is started from a non-Activity context without
         * FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case, for example for an
         * application context.
         */
        @JvmStatic
        fun openAboutUs(context: Context) {
            val intent = Intent(context, AboutUsActivity2::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    var privacyRow: RelativeLayout? = null
    var termsRow: RelativeLayout? = null
    var adSwitchRow: RelativeLayout? = null
    var adSwitchIcon: ImageView? = null
    var vipSwitchRow: RelativeLayout? = null
    var vipSwitchIcon: ImageView? = null
    var debugPanel: LinearLayout? = null
    var helpRow: RelativeLayout? = null
    var versionLabel: TextView? = null
    var languageRow: RelativeLayout? = null
    var languageText: TextView? = null
    var adModeRow: RelativeLayout? = null
    var adModeGroup: RadioGroup? = null
    var accountContainer: FrameLayout? = null
    /**
     * Never null once onCreate has run, because a missing DependManager instance or account card
     * falls back to EmptyAccountCard. onResume and onUpdateSettingsEvent rely on this with !!.
     */
    var accountCard: IAccountCardApi? = null
    /**
     * Bound to the main looper, so work posted here from other threads runs on the UI thread.
     * Examples are the account refresh and the delayed restart from LanguageSelectListener.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    var lastClickTime = 0L
    var clickCount = 0
    var versionCopyRow: RelativeLayout? = null
    var titleText: TextView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // This pairs with the unregister call in onDestroy. Leaving the activity registered would
        // keep a destroyed instance referenced by EventBus and still receiving
        // UpdateSettingsEvent.
        EventBus.getDefault().register(this)

        titleText = findViewById(R.id.title)
        helpRow = findViewById(R.id.about_row_help)
        versionCopyRow = findViewById(R.id.about_row_1)

        accountContainer = findViewById(R.id.about_account_card_container)
        val api = DependManager.getInstance()
        accountCard = api?.getAccountCard() ?: EmptyAccountCard()
        // createView may return null, and then the container keeps its layout content. Otherwise
        // the container is emptied first, so only one card view sits in it.
        val view = accountCard!!.createView(this)
        if (view != null) {
            accountContainer?.removeAllViews()
            accountContainer?.addView(view)
        }

        privacyRow = findViewById(R.id.about_row_privacy)
        termsRow = findViewById(R.id.about_row_terms)
        // Lite builds hide the terms row. It still gets a click listener below, but a GONE view
        // cannot be tapped.
        val isLite = AppUtils.isLite()
        if (isLite) {
            termsRow?.visibility = View.GONE
        } else {
            termsRow?.visibility = View.VISIBLE
        }

        languageRow = findViewById(R.id.about_row_language)
        languageText = findViewById(R.id.about_language_text)

        languageText = findViewById(R.id.about_language_text)

        versionLabel = findViewById(R.id.about_version_label)
        if (versionLabel != null) {
            val version = AppUtils.getVersionName()
            versionLabel?.text = "versionName: $version"
        }

        debugPanel = findViewById(R.id.about_debug_panel)

        adSwitchRow = findViewById(R.id.about_row_ad_switch)
        adSwitchIcon = findViewById(R.id.about_ad_switch)
        vipSwitchRow = findViewById(R.id.about_row_vip_switch)
        vipSwitchIcon = findViewById(R.id.about_vip_switch)

        adModeRow = findViewById(R.id.about_row_ad_mode)
        adModeGroup = findViewById(R.id.about_ad_type_group)

        languageText?.setText(ScrSettingDataUtils.getCurrentLanguage().text)

        if (AppUtils.isDebug()) {
            Logger.d("AboutUsActivity", "init() debug模式，展示广告模式设置")
            adModeRow?.let { it.setVisibility(View.VISIBLE) }
            adModeGroup?.setOnCheckedChangeListener(DebugAdTypeListener(this))
            adModeGroup?.let {
                // Maps the stored debug ad type to a radio button: 0 checks pangle, 1 checks admob
                // and 2 checks max, while any other value, say 5, keeps meta. The listener is
                // attached before check(), so this initial check can also reach
                // DebugAdTypeListener.
                val debugAdType = ADCodeUtils.getDebugAdType()
                var checkedId = R.id.ad_type_group_ad_meta
                if (debugAdType != 0) {
                    if (debugAdType == 1) {
                        checkedId = R.id.ad_type_group_ad_admob
                    } else if (debugAdType == 2) {
                        checkedId = R.id.ad_type_group_ad_max
                    }
                } else {
                    checkedId = R.id.ad_type_group_ad_pangle
                }
                it.check(checkedId)
            }
        } else {
            adModeRow?.let { it.setVisibility(View.GONE) }
        }

        // 非debug模式隐藏整个面板
        if (AppUtils.isDebug()) {
            debugPanel?.visibility = View.VISIBLE
        } else {
            debugPanel?.visibility = View.GONE
        }

        // debug-only visibility
        if (AppUtils.isDebug()) {
            // These !! calls assume the layout contains both switch rows and both icons. Without
            // them onCreate throws in debug and release builds alike.
            adSwitchRow!!.visibility = View.VISIBLE
            adSwitchIcon!!.setSelected(ADManager.isDebugForbidAD())
            adSwitchIcon!!.setOnClickListener(object : DebouncingOnClickListener() {
                public override fun doClick(view: View) {
                    // The new value is read from ADManager rather than from the icon state and is
                    // stored under debug_forbid_ad. If preferences is null, the icon flips but
                    // nothing is stored.
                    val newValue = !ADManager.isDebugForbidAD()
                    adSwitchIcon!!.setSelected(newValue)
                    // persist via SharedPreferences
                    val preferences = SharePrefHelper.getInstance().preferences
                    if (preferences != null) {
                        val editor = preferences.edit()
                        editor.putBoolean("debug_forbid_ad", newValue)
                        editor.apply()
                    }
                }
            })
        } else {
            adSwitchRow!!.visibility = View.GONE
        }
        if (AppUtils.isDebug()) {
            vipSwitchRow!!.visibility = View.VISIBLE
            val globalSDKApi = DependManager.getInstance()
            vipSwitchIcon!!.setSelected(globalSDKApi?.isVipByDebug() ?: false)
            vipSwitchIcon!!.setOnClickListener(object : DebouncingOnClickListener() {
                public override fun doClick(view: View) {
                    val globalSDKApi2 = DependManager.getInstance()
                    // A missing DependManager instance counts as not VIP, so the first tap selects
                    // the icon. setForceVipByDebug is called only when an instance exists.
                    val newValue = !(globalSDKApi2?.isVipByDebug() ?: false)
                    vipSwitchIcon!!.setSelected(newValue)
                    val globalSDKApi3 = DependManager.getInstance()
                    if (globalSDKApi3 != null) {
                        globalSDKApi3.setForceVipByDebug(newValue)
                    }
                }
            })
        } else {
            vipSwitchRow!!.visibility = View.GONE
        }

        // The second argument tells AboutUsClickListener which row fired: 0 version label, 1
        // language, 2 terms, 3 privacy.
        versionLabel?.setOnClickListener(AboutUsClickListener(this, 0))

        versionLabel?.setOnLongClickListener(CopyDeviceInfoListener(this))

        languageRow?.setOnClickListener(AboutUsClickListener(this, 1))

        privacyRow?.setOnClickListener(AboutUsClickListener(this, 3))

        termsRow?.setOnClickListener(AboutUsClickListener(this, 2))

        helpRow?.setOnClickListener(object : DebouncingOnClickListener() {
            public override fun doClick(view: View) {
                UIUtils.getString(R.string.click_repair_feedback)
                ScrUtils.openFeedback(this@AboutUsActivity2)
            }
        })

        versionCopyRow?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                // Trimming drops leading and trailing characters up to the space code, control
                // characters included. A short toast then confirms the copy.
                val titleStr = titleText?.text.toString()
                val trimmed = titleStr.trim { it <= ' ' }
                SystemShareUtils.copyText(trimmed)
                val toast = XBToast.makeText(this@AboutUsActivity2, Toast.LENGTH_SHORT, UIUtils.getString(R.string.copy_input))
                toast.show()
            }
        })
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Clears the account card before dropping the EventBus registration, undoing the setup
        // done in onCreate.
        if (accountCard != null) {
            accountCard?.clear()
        }
        EventBus.getDefault().unregister(this)
    }

    public override fun onResume() {
        super.onResume()
        // Refreshes every time the screen returns to the foreground, so account changes made
        // elsewhere show up here.
        accountCard!!.refresh()
    }

    @Subscribe
    fun onUpdateSettingsEvent(event: UpdateSettingsEvent?) {
        Logger.d("AboutUsActivity", "onUpdateSettingsEvent() called;")
        // EventBus may deliver on the posting thread. Off the main thread the refresh is posted to
        // mainHandler, so the card is always refreshed on the UI thread.
        if (UIUtils.isMainThread()) {
            accountCard!!.refresh()
        } else {
            mainHandler.post { accountCard!!.refresh() }
        }
    }
}
