package com.dream.era.global.cn.vip;

import com.google.gson.annotations.SerializedName;

/**
 * One VIP plan from the account server. The price is in fen, as the server gives it.
 */
public class VipBean {
    @SerializedName("id")
    public int mId;
    @SerializedName("typeName")
    public String mTypeName;
    @SerializedName("price")
    public double mPrice;
}
