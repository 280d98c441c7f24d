package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PharmacyData {
    /**
     * The requested pharmacy as a one-entry "data" array.
     */
    @SerializedName("data")
    private ArrayList<PharmacyModel> data;

    public ArrayList<PharmacyModel> getData() {
        return data;
    }
}
