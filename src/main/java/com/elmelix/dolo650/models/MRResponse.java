/*
 * Read-only Gson holder. Gson fills the fields from the matching JSON keys, and only getters are
 * exposed. A key missing from a row leaves its field null.
 */
package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * A medical rep row of the reportees list. The counts and points are decimal strings.
 */
public class MRResponse {

    @SerializedName("empcode")
    private String empcode;

    @SerializedName("name")
    private String name;

    @SerializedName("state")
    private String state;

    /**
     * Counts and points stay strings. Callers must parse them before any arithmetic and allow for
     * null.
     */
    @SerializedName("mr_count")
    private String mr_count;

    @SerializedName("pharmacy_count")
    private String pharmacy_count;

    @SerializedName("pharmacy_points")
    private String pharmacy_points;

    public String getEmpcode() {
        return empcode;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getMr_count() {
        return mr_count;
    }

    public String getPharmacy_count() {
        return pharmacy_count;
    }

    public String getPharmacy_points() {
        return pharmacy_points;
    }
}
