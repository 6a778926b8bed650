// Stand-in for the Baidu OCR Android SDK's access token (filled by Gson from the token reply).
package com.baidu.ocr.sdk.model;

import com.google.gson.annotations.SerializedName;

public class AccessToken {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
