/*
 * Gson target that holds the JSON "data" array as RedeemedList items; it does not extend Response.
 */
package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReedemedResponse{

    @SerializedName("data")
    private ArrayList<RedeemedList> data;

    public void setData(ArrayList<RedeemedList> data) {
        this.data = data;
    }

    public ArrayList<RedeemedList> getData() {
        return data;
    }
}
