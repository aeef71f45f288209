package com.dream.era.global.cn

/**
 * Process-wide flags of the cn global SDK: preInit and init each run once.
 */
object GlobalCnManager {
    @Volatile
    var initialized = false

    @Volatile
    var preInitialized = false
}
