package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of a signup reply: the session token (without "Bearer"), whether the number was new
 * (1) or known (0), and the user's profile.
 */
public class DataResponse {

    @SerializedName("token")
    private String token;

    @SerializedName("new_user")
    private int new_user;

    @SerializedName("user")
    private User user;

    public String getToken() {
        return token;
    }

    public int getNew_user() {
        return new_user;
    }

    public User getUser() {
        return user;
    }
}
