package com.dream.era.global.api.model

import com.google.gson.annotations.SerializedName

/**
 * The member settings the account server returns for a logged-in user.
 */
class SettingsData {
    @JvmField
    @SerializedName("headImgUrl")
    var mHeadImgUrl: String? = null

    @JvmField
    @SerializedName("nickname")
    var mNickname: String? = null

    @JvmField
    @SerializedName("surplusDays")
    var mSurplusDays: Int = 0
}
