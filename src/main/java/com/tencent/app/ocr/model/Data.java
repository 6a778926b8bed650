/*
 * Container for a user, a second UserInfo named third, and a list of UserPackage entries.
 */
package com.tencent.app.ocr.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {
    /**
     * Gson fills this field from either the user key or the userinfo key, and writes it back as
     * user.
     */
    @SerializedName(value = "user", alternate = "userinfo")
    private UserInfo user;
    private UserInfo third;

    private List<UserPackage> packages;

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserInfo getThird() {
        return third;
    }

    public void setThird(UserInfo third) {
        this.third = third;
    }

    public List<UserPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<UserPackage> packages) {
        this.packages = packages;
    }
}
