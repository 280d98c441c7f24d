package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * A gift that can be redeemed for points. The image is a path on the rewards host.
 */
public class RewardItem {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("points")
    private String points;

    @SerializedName("image")
    private String image;

    /**
     * Screen state of the redeem grid, not part of the JSON.
     */
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPoints() {
        return points;
    }

    public String getImage() {
        return image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
