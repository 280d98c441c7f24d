/*
 * Extends Response with a list of Pharmacy objects filled from the JSON "data" array.
 */
package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PharmacyResponse extends Response {

    @SerializedName("data")
    private List<Pharmacy> data;

    public List<Pharmacy> getData() {
        return data;
    }
    public void setData(List<Pharmacy> data) {
        this.data = data;
    }
}
