/*
 * Process entry that stores itself in a static field. In onCreate it sets up the common module
 * with the debug flag and dialog button texts, then languages, then the global SDK when
 * DependManager supplies one, then ContextManager.
 */
package com.dream.era.repair.app;

import android.app.Application;

import com.dream.era.common.CommonConfig;
import com.dream.era.common.language.MultiLanguages;
import com.dream.era.common.manager.CommonManager;
import com.dream.era.global.api.IGlobalSDKApi;
import com.dream.era.global.api.manager.DependManager;
import com.dream.era.repair.BuildConfig;
import com.dream.era.repair.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The application: sets up the common module, languages and the SDKs at start.
 */
public class XBApplication extends Application {
    public static final String UMENG_APP_KEY = "YOUR_APP_KEY";

    /**
     * This stays null until onCreate runs.
     */
    public static XBApplication instance;

    /**
     * Language option index to locale. Option 0 follows the system, so it has no entry.
     */
    public static final Map<Integer, Locale> localeMap = new HashMap<>();

    static {
        // Keys 1 to 3 are the language options; a lookup of 0 or of any other key returns null.
        localeMap.put(1, Locale.SIMPLIFIED_CHINESE);
        localeMap.put(2, Locale.TRADITIONAL_CHINESE);
        localeMap.put(3, Locale.ENGLISH);
    }

    public static XBApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CommonManager.init(this, new CommonConfig(BuildConfig.DEBUG,
                getString(R.string.confirm), getString(R.string.cancel)));
        MultiLanguages.init(this);
        IGlobalSDKApi globalApi = DependManager.INSTANCE.getInstance();
        // With no global SDK available, preInit is skipped and startup continues.
        if (globalApi != null) {
            globalApi.preInit(this, UMENG_APP_KEY);
        }
        ContextManager.INSTANCE.init(this);
    }
}
