/*
 * Gson holder used in both directions. The setters fill only what signup sends: name, mobile
 * number, password, user type and MR code. The default Gson leaves the other, still-null fields
 * out of the request JSON. The profile fields (id, empcode, reward points, contact details and
 * photo paths) have getters only and are filled from the reply.
 */
package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * Sent as the signup body and read back as the signed-up user's profile.
 */
public class User {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("mobilenumber")
    private String mobileNumber;

    /**
     * Has no getter, so the password is only ever written out with the signup body.
     */
    @SerializedName("password")
    private String password;

    @SerializedName("usertype")
    private String usertype;

    @SerializedName("mrcode")
    private String mrCode;

    @SerializedName("empcode")
    private String empcode;

    /**
     * Arrives as a string and is null if the reply omits it. Parse it before any arithmetic.
     */
    @SerializedName("rewardpoints")
    private String rewardpoints;

    @SerializedName("email")
    private String email;

    @SerializedName("address")
    private String address;

    @SerializedName("state")
    private String state;

    @SerializedName("city")
    private String city;

    @SerializedName("zipcode")
    private String zipcode;

    /**
     * The three photo fields are read exactly as the server sends them; nothing here builds a full
     * address from them.
     */
    @SerializedName("profilephoto")
    private String profilephoto;

    @SerializedName("shopphoto")
    private String shopphoto;

    @SerializedName("licensephoto")
    private String licensephoto;

    public void setName(String name) {
        this.name = name;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserType(String usertype) {
        this.usertype = usertype;
    }

    public void setMrCode(String mrCode) {
        this.mrCode = mrCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getMrCode() {
        return mrCode;
    }

    public String getEmpcode() {
        return empcode;
    }

    public String getRewardpoints() {
        return rewardpoints;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getProfilephoto() {
        return profilephoto;
    }

    public String getShopphoto() {
        return shopphoto;
    }

    public String getLicensephoto() {
        return licensephoto;
    }
}
