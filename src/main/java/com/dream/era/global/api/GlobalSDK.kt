package com.dream.era.global.api

import com.dream.era.global.api.manager.DependManager

class GlobalSDK private constructor() {
    companion object {
        /**
         * The finish page's result was used (shared or opened in its folder); nothing here reads it.
         */
        @JvmStatic
        fun setStatsFinishPageIndexResult(result: Boolean) {
        }

        /**
         * Returns false when no SDK implementation could be loaded.
         */
        @JvmStatic
        fun isVip(): Boolean {
            DependManager.getInstance()?.let {
                return it.isVip()
            }?: return false
        }

        /**
         * Never returns null. A missing SDK and a missing key both give an empty string.
         */
        @JvmStatic
        fun getConfig(key:String):String {
            DependManager.getInstance()?.let {
                it.getConfigValue(key)?.let { value->
                    return value
                }?:return ""
            }?:let {
                return ""
            }
        }

    }

}
