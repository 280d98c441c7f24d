package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * A pharmacy row of the lists, also the rep returned by mr_info (name and mobile number), and the
 * zip code filter sent to pharmacy/list.
 */
public class Pharmacy {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("mobilenumber")
    private String mobilenumber;

    @SerializedName("address")
    private String address;

    @SerializedName("zipcode")
    private String zipcode;

    @SerializedName("rewardpoints")
    private String rewardpoints;

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getRewardpoints() {
        return rewardpoints;
    }
}
