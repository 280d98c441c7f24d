package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

public class ResponseCoupon extends Response {

    /**
     * Carries the new reward balance after a coupon or QR code was accepted.
     */
    @SerializedName("data")
    private Item data;

    public Item getData() {
        return data;
    }
}
