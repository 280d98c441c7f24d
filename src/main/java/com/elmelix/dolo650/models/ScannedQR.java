package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of validate_qrcode (coupon code, batch and where it was scanned) and of update_location
 * (coordinates and address). Coordinates are sent as strings.
 */
public class ScannedQR {

    @SerializedName("coupon_code")
    private String couponCode;

    @SerializedName("batch")
    private String batch;

    @SerializedName("lat")
    private String lat;

    @SerializedName("lon")
    private String lon;

    @SerializedName("address")
    private String address;

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
