package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * One redeemed gift. "received" is "0" until the gift is marked received, then "1";
 * "daterewarded" has the form "yyyy-MM-dd HH:mm:ss".
 */
public class RedeemedList {

    @SerializedName("id")
    private String id;

    @SerializedName("item_id")
    private String itemid;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    @SerializedName("daterewarded")
    private String daterewarded;

    @SerializedName("received")
    private String received;

    /**
     * Screen state of the list's tick box, not part of the JSON.
     */
    private transient boolean checked;

    public String getId() {
        return id;
    }

    public String getItemid() {
        return itemid;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDaterewarded() {
        return daterewarded;
    }

    public String getReceived() {
        return received;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
