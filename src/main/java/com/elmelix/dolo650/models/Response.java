package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * Common reply envelope: "status" is 1 on success and 0 on a refusal, "message" is shown to the
 * user.
 */
public class Response {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
