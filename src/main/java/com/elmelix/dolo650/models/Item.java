package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * Small request and reply body: a coupon code, an item or gift id, or an MR code going out, and a
 * reward balance coming back. Unset fields are left out of the JSON.
 */
public class Item {

    @SerializedName("id")
    private String id;

    @SerializedName("item_id")
    private String itemId;

    @SerializedName("coupon_code")
    private String couponCode;

    @SerializedName("mrcode")
    private String mrCode;

    @SerializedName("rewardpoints")
    private String rewardpoints;

    public void setId(String id) {
        this.id = id;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setMrCode(String mrCode) {
        this.mrCode = mrCode;
    }

    public String getRewardpoints() {
        return rewardpoints;
    }
}
