package com.dream.era.global.cn.vip;

import com.google.gson.annotations.SerializedName;

/**
 * One recharge record of the logged-in user: plan name, price in fen, and the two times in
 * milliseconds.
 */
public class VipRechargeBean {
    @SerializedName("memberTypeName")
    public String mMemberTypeName;
    @SerializedName("memberPrice")
    public double mMemberPrice;
    @SerializedName("expirationTime")
    public long mExpirationTimeStamp;
    @SerializedName("payTime")
    public long mPayTimeStamp;
}
