/*
 * Extends Response with a single Pharmacy object read from the JSON "data" field.
 */
package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

public class MyMrResponse extends Response {
    @SerializedName("data")
    private Pharmacy data;

    public Pharmacy getData() {
        return data;
    }

    public void setData(Pharmacy data) {
        this.data = data;
    }
}
