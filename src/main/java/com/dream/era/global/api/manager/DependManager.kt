/*
 * Creates the single IGlobalSDKApi lazily by reflection and caches it, choosing the class from the
 * debug flag.
 */
package com.dream.era.global.api.manager

import com.dream.era.global.api.IGlobalSDKApi

object DependManager {

    @JvmField
    var instance: IGlobalSDKApi?=null
    public var debug = false

    @Synchronized
    fun getInstance():IGlobalSDKApi? {
        // Set debug before the first call, because the cached instance wins afterwards. A failed
        // load is printed, returns null, and is tried again on the next call.
        if (instance != null) {
            return instance
        }

        try {
            val clazz = if (debug) Class.forName("com.dream.era.global.gl.keep.GlobalSDKImpl") else Class.forName("com.dream.era.global.cn.keep.GlobalSDKImpl")

            instance = clazz.newInstance() as IGlobalSDKApi
        } catch (error: Throwable) {
            error.printStackTrace()
        }

        return instance
    }
}
