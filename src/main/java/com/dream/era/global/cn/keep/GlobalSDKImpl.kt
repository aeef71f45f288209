/*
 * Implements the SDK contract with Umeng analytics, crash logging and remote config, and uses
 * SettingsManager for login, VIP and cached settings. preInit and init each run behind their own
 * flag in GlobalCnManager. init stores the application and config in GlobalCnConfigManager before
 * starting analytics, and later calls such as getUmengAppKey and onEvent read them from there. The
 * debug flag that forces VIP lives in shared preferences, and clearData wipes the cached settings
 * and then notifies EventBus subscribers.
 */
package com.dream.era.global.cn.keep

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.utils.AppUtils
import com.dream.era.global.api.IGlobalSDKApi
import com.dream.era.global.api.api.IAccountCardApi
import com.dream.era.global.api.api.ISettingsListener
import com.dream.era.global.api.config.GlobalConfig
import com.dream.era.global.api.event.UpdateSettingsEvent
import com.dream.era.global.api.model.SettingsData
import com.dream.era.global.cn.GlobalCnConfigManager
import com.dream.era.global.cn.GlobalCnManager
import com.dream.era.global.cn.R
import com.dream.era.global.cn.manager.AccountCardHolder
import com.dream.era.global.cn.network.SettingsManager
import com.dream.era.global.cn.ui.VIPActivity2
import com.dream.era.global.cn.vip.VipDataManager
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.statistics.common.DeviceConfig
import com.umeng.umcrash.UMCrash
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

open class GlobalSDKImpl:IGlobalSDKApi {

    override public fun init(context: Application, config: GlobalConfig ) {
        if (!GlobalCnManager.initialized) {
            // The config manager has its own flag. If it was already set, the first application
            // and config it received stay in place, and only the SDK setup below runs.
            if (!GlobalCnConfigManager.initialized) {
                GlobalCnConfigManager.application = context
                GlobalCnConfigManager.globalConfig = config

                GlobalCnConfigManager.initialized = true
            }
            // The flag is set before doInitInternal runs, so if setup throws, a later init call
            // will not try again.
            GlobalCnManager.initialized = true

            doInitInternal(context)
        }
    }

    /**
     * Configures remote config first, then starts analytics with the stored app key and channel,
     * then asks for a settings refresh with no listener. VipDataManager.getInstance() is called
     * only for its side effect, and its result is thrown away.
     */
    private fun doInitInternal(context: Application){
        initEmptyUMConfig()
        UMConfigure.init(context, getUmengAppKey(), AppUtils.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "")

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        tryRequestSettings(null)
        VipDataManager.getInstance()
    }

     /**
      * If no config has been stored, the app key is empty.
      */
     private fun getUmengAppKey(): String {
         return GlobalCnConfigManager.globalConfig?.umengAppKey ?:""
     }

    /**
     * Turns on auto update, loads defaults from an XML resource, then starts a fetch.
     * getConfigValue reads from this same UMRemoteConfig instance.
     */
    private fun initEmptyUMConfig() {
        UMRemoteConfig.getInstance().setConfigSettings(RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(true).build())

        UMRemoteConfig.getInstance().setDefaults(R.xml.umeng_remote_config)

        UMRemoteConfig.getInstance().activeFetchConfig()
    }

     /**
      * The listener may be null, as it is when called from doInitInternal.
      */
     public fun tryRequestSettings(listener: ISettingsListener?) {
         SettingsManager.getInstance().refreshSettings(listener)
    }

    /**
     * Clears both the in-memory settings and the persisted copy under key_settings_data; the
     * persisted copy is overwritten with an empty string rather than removed. UpdateSettingsEvent
     * is posted last, so subscribers only see the cleared state.
     */
    public fun clearData(){
        val manager = SettingsManager.getInstance()
        manager.settingsData = null
        manager.settingsJson = ""
        SharePrefHelper.getInstance().putString("key_settings_data", "")
        EventBus.getDefault().post(UpdateSettingsEvent())
    }

     /**
      * Note the argument order: UMCrash receives the info message first and the error code second.
      */
     fun generateCustomLog(errorCode: String?, infoMsg: String?) {
          UMCrash.generateCustomLog(infoMsg, errorCode)
     }

     public fun getSettingsData() :SettingsData? {
         return SettingsManager.getInstance().settingsData
     }

    /**
     * The value may be null, and GlobalSDK.getConfig turns that into an empty string.
     */
    override fun getConfigValue(key: String): String?{
        return UMRemoteConfig.getInstance().getConfigValue(key)
    }

    override public fun getDeviceId(context: Context):String?{
        return DeviceConfig.getDeviceId(context)
    }

    override public fun isLogin(): Boolean {
        return SettingsManager.getInstance().isLogin()
    }

    override public fun isVip(): Boolean {
        return SettingsManager.getInstance().isVip()
    }

    /**
     * Copies the bundle entries into a map for the analytics call, leaving out keys without a
     * value. A null bundle sends an empty map.
     */
    override public fun onEvent(eventName: String, bundle: Bundle?) {
        var keySet: MutableSet<String>? = null
        if (bundle != null)
            keySet = bundle.keySet()

        val map = HashMap<String, Any>()
        if (keySet != null) {
            val iterator: Iterator<String> = keySet.iterator()

            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = bundle?.get(key)

                if (value != null) map[key] = value
            }
        }

        // Uses the Application stored by init as context, not a caller's context, unlike
        // onEventObject.
        MobclickAgent.onEventObject(GlobalCnConfigManager.application, eventName, map)
    }

    /**
     * The params go through as they are, including null values, unlike onEvent, which drops them.
     */
    override  public fun onEventObject(context: Context, eventName: String, params: Map<String, Any?>) {
        MobclickAgent.onEventObject(context, eventName, params)
    }

    override public fun onKillProcess(context: Context) {
        MobclickAgent.onKillProcess(context)
    }

    override public fun openVipPage(context: Context, enterFrom: String) {
        // The source travels in a static field on VIPActivity2, not in an intent extra, so each
        // call overwrites it.
        VIPActivity2.fromSource = enterFrom

        val intent = Intent(context, VIPActivity2::class.java).apply{
            // NEW_TASK is required when the context is not an Activity, for example the
            // Application.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        context.startActivity(intent)
    }

     /**
      * Has its own guard flag. Note that the key passed here is used only for preInit, while init
      * uses umengAppKey from GlobalConfig. Umeng logging follows the app's debug flag.
      */
     override public fun preInit( context: Application, umengKey: String) {
         if (!GlobalCnManager.preInitialized) {
             GlobalCnManager.preInitialized = true

             UMConfigure.setLogEnabled(AppUtils.isDebug())
             UMConfigure.preInit(context, umengKey, AppUtils.getChannel())
         }

     }

    override fun setForceVipByDebug(forceVip: Boolean) {
        // SettingsManager.getInstance() is called first and its result is discarded. If
        // preferences are null, the flag is not saved.
        SettingsManager.getInstance()
        val preferences = SharePrefHelper.getInstance().preferences
        if (preferences != null) {
            val editor = preferences.edit()
            editor.putBoolean("key_debug_force_vip", forceVip)
            editor.apply()
        }
    }

    override fun isVipByDebug(): Boolean {
        SettingsManager.getInstance()
        val preferences = SharePrefHelper.getInstance().preferences
        // Returns false if the flag was never set or if preferences are null.
        return preferences?.getBoolean("key_debug_force_vip", false) ?: false
    }

    override fun getAccountCard(): IAccountCardApi {
        // Each call returns a new AccountCardHolder.
        return AccountCardHolder()
    }

    /**
     * Copies each entry into the bundle by runtime type, checking the branches in order. A String
     * goes in as a CharSequence. An Int or Long matches no primitive branch, so it is stored via
     * putSerializable: for example, "n" to 5 becomes a Serializable 5. A value that is both
     * Parcelable and Serializable is stored as Parcelable. A null value matches nothing and
     * throws, and any entries already copied stay in the bundle. The default argument makes a new
     * Bundle on each call.
     */
    public fun <V> Map<String, V>.toBundle(bundle: Bundle = Bundle()): Bundle {
        entries.forEach {
            val key = it.key
            val value = it.value
            when (value) {
                is IBinder -> bundle.putBinder(key, value)
                is Bundle -> bundle.putBundle(key, value)
                is Byte -> bundle.putByte(key, value)
                is ByteArray -> bundle.putByteArray(key, value)
                is Char -> bundle.putChar(key, value)
                is CharArray -> bundle.putCharArray(key, value)
                is CharSequence -> bundle.putCharSequence(key, value)
                is Float -> bundle.putFloat(key, value)
                is FloatArray -> bundle.putFloatArray(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                is Short -> bundle.putShort(key, value)
                is ShortArray -> bundle.putShortArray(key, value)
                else -> throw IllegalArgumentException("$value is of a type that is not currently supported")
            }
        }

        return bundle
    }
}
