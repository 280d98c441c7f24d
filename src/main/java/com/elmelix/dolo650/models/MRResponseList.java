/*
 * Gson target that maps the JSON "data" array to MRResponse objects; it does not extend Response.
 */
package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MRResponseList {
    @SerializedName("data")
    private ArrayList<MRResponse> data;

    public ArrayList<MRResponse> getData() {
        return data;
    }

    public void setData(ArrayList<MRResponse> data) {
        this.data = data;
    }
}
