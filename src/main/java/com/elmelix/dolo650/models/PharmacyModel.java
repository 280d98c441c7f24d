/*
 * Gson fills this from the detail reply. The setters then overwrite fields so the same object can
 * go out as the update body, with user_id naming the pharmacy. Fields left null are omitted, since
 * the default Gson of GsonConverterFactory.create skips nulls.
 */
package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * One pharmacy's editable details, read from get_pharmacyDetail and sent to
 * update_pharmacyDetail.
 */
public class PharmacyModel {

    /**
     * Setter only, no getter: user_id is written for the outgoing request and never read back
     * through this class.
     */
    @SerializedName("user_id")
    private String user_id;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("address")
    private String address;

    @SerializedName("state")
    private String state;

    @SerializedName("city")
    private String city;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
