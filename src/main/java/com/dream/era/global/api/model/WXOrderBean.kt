/*
 * Gson fills each field from the JSON key named in its annotation, so renaming a Kotlin property
 * doesn't change the wire format.
 */
package com.dream.era.global.api.model

import com.google.gson.annotations.SerializedName

/**
 * A WeChat pay order created by the account server, handed to WeChat as a PayReq.
 */
class WXOrderBean {
    @JvmField
    @SerializedName("appid")
    var mAppId: String? = null

    @JvmField
    @SerializedName("partnerid")
    var mPartnerId: String? = null

    @JvmField
    @SerializedName("prepayid")
    var mPrepayId: String? = null

    /**
     * The JSON key is "package"; the annotation lets the property carry a different name.
     */
    @JvmField
    @SerializedName("package")
    var mPackage: String? = null

    @JvmField
    @SerializedName("noncestr")
    var mNonceStr: String? = null

    /**
     * The timestamp is kept as text, not as a number.
     */
    @JvmField
    @SerializedName("timestamp")
    var mTimeStamp: String? = null

    @JvmField
    @SerializedName("sign")
    var mSign: String? = null

    @JvmField
    @SerializedName("outTradeNo")
    var mOutTradeNo: String? = null
}
