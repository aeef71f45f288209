/*
 * Chooses one ADCodeApi implementation on the first request and keeps it in a static field for
 * later calls. Debug builds choose by a type number read once from shared preferences. Other
 * builds choose by distribution channel: the update_huawei channel gets HuaWeiADCodeImpl and every
 * other channel gets CommonADCodeImpl.
 */
package com.dream.era.repair.ad;

import android.content.SharedPreferences;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.repair.ad.code.ADCodeApi;
import com.dream.era.repair.ad.code.CommonADCodeImpl;
import com.dream.era.repair.ad.code.HuaWeiADCodeImpl;
import com.dream.era.repair.ad.code.HuaWeiTestADCodeImpl;
import com.dream.era.repair.ad.code.TestADCodeImpl;

/**
 * <pre>
 *     提供adCodeId数据
 *     debug包下, 可以测试不同的appId
 * </pre>
 */
@SuppressWarnings("AccessStaticViaInstance")
public class ADCodeUtils {

    /**
     * -1 marks that the preference has not been read yet. After the first read the cached value is
     * reused, so later preference changes are not seen.
     */
    public static volatile int cachedDebugAdType = -1;
    public static ADCodeApi adCodeApi;
    private static final String TAG = "ADCodeUtils";

    /**
     * 获取 com.dream.era.repair.ad.code 包中的类的对象实例
     */
    public static ADCodeApi getADCodeImpl() {
        // Once set, the instance is not replaced here, so changing the debug type has no effect on
        // an instance that was already chosen.
        if (adCodeApi != null) {
            return adCodeApi;
        }

        if (AppUtils.isDebug()) {
            Logger.d(TAG, "getADCodeImpl() debug模式，走本地配置测试值");
            // Any type other than 1 to 3, including the default 0, falls through to
            // TestADCodeImpl.
            switch (getDebugAdType()) {
                case 1:
                    Logger.d(TAG, "getADCodeImpl() debug模式，设置走通用线上");
                    adCodeApi = new CommonADCodeImpl();
                    break;
                case 2:
                    Logger.d(TAG, "getADCodeImpl() debug模式，设置走华为线上");
                    adCodeApi = new HuaWeiADCodeImpl();
                    break;
                case 3:
                    Logger.d(TAG, "getADCodeImpl() debug模式，设置走华为测试广告位");
                    adCodeApi = new HuaWeiTestADCodeImpl();
                    break;
                default:
                    Logger.d(TAG, "getADCodeImpl() debug模式，设置走test");
                    adCodeApi = new TestADCodeImpl();
                    break;
            }
        } else if ("update_huawei".equals(AppUtils.getChannel())) {
            Logger.d(TAG, "getADCodeImpl() 华为渠道模式");
            adCodeApi = new HuaWeiADCodeImpl();
        } else {
            Logger.d(TAG, "getADCodeImpl() 正常模式");
            adCodeApi = new CommonADCodeImpl();
        }
        Logger.d(TAG, "getADCodeImpl() 最终返回 sADCodeApi: " +
                adCodeApi.getClass().getName());
        return adCodeApi;
    }

    // 返回debug_type, 配合上面方法返回不同的adCodeApi实例
    // 0 是测试, 1 是通用外部线上, 2 是华为外部线上, 3 是华为测试

    public static int getDebugAdType() {
        if (cachedDebugAdType == -1) {
            SharePrefHelper helper = SharePrefHelper.getInstance();
            int defaultType = 0;
            // Example: a debug build on the update_huawei channel with no saved value yields 3,
            // which selects HuaWeiTestADCodeImpl.
            if ("update_huawei".equals(AppUtils.getChannel())) {
                defaultType = 3;
            }
            SharedPreferences sp = helper.preferences;
            // Without a preferences object, the default is cached and returned.
            cachedDebugAdType = sp != null ? sp.getInt(
                    "debug_ad_type",
                    defaultType) : defaultType;
        }
        return cachedDebugAdType;
    }
}
