/*
 * Extends Response with a list of RewardItem objects filled from the JSON "data" array.
 */
package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardItemResponse extends Response {
    @SerializedName("data")
    private List<RewardItem> data;

    public List<RewardItem> getData() {
        return data;
    }
    public void setData(List<RewardItem> data) {
        this.data = data;
    }
}
