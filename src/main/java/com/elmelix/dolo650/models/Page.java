package com.elmelix.dolo650.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reportees request: whose reportees ("empcode"), which page (from 1), and whether rep rows
 * ("mr") or pharmacy rows ("pharmacy") are wanted.
 */
public class Page {

    @SerializedName("empcode")
    private String empCode;

    @SerializedName("page")
    private int page;

    @SerializedName("usertype")
    private String userType;

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
