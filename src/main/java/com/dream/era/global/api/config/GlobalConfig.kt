/*
 * Settings for the global module: app keys and the app hooks, filled in through the Builder's
 * single config instance.
 */
package com.dream.era.global.api.config

class GlobalConfig {
    @JvmField
    var umengAppKey: String? = null

    @JvmField
    var weiXinAppkey: String? = null

    @JvmField
    var appConfig: IAppConfig? = null

    class Builder {
        val config = GlobalConfig()
    }
}
