/*
 * Extends Response with the JSON "data" object, stored as a DataResponse in the field user;
 * toString prints only that field.
 */
package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

public class SignUpResponse extends Response {

    @SerializedName("data")
    private DataResponse user;

    public DataResponse getUser() {
        return user;
    }
    public void setUser(DataResponse user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "SignUpResponse{" +
                "user=" + user +
                '}';
    }
}
