/*
 * Stores the token answer after login, with every string field starting empty. Two getters read
 * the same field: getUserId and getUKey both return uKey, so they always agree. sdkUserId is
 * separate and is not what getUserId returns.
 */
package com.galsavan.android.fusion.network.model;

/**
 * Token answered by user/gettoken. The state is the success flag, the user id is the ukey and the
 * user name is the sdk user name.
 */
public class UserInfo extends BaseInfo {

    private String uKey = "";

    /**
     * The platform's own user id, reached only through getSdkUserId.
     */
    private String sdkUserId = "";

    private String sdkUserName = "";

    private String sdkNickName = "";

    private String token = "";

    /**
     * Kept as a string here, unlike TimeInfo's long.
     */
    private String time = "";

    private String extension = "";

    public boolean getState() {
        return isSuccess();
    }

    /**
     * Returns uKey, not sdkUserId, so a caller that wants the platform's id must call
     * getSdkUserId.
     */
    public String getUserId() {
        return uKey;
    }

    /**
     * Returns sdkUserName, never sdkNickName.
     */
    public String getUserName() {
        return sdkUserName;
    }

    public String getUKey() {
        return uKey;
    }

    public void setUKey(String uKey) {
        this.uKey = uKey;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }

    public void setSdkUserName(String sdkUserName) {
        this.sdkUserName = sdkUserName;
    }

    public void setSdkNickName(String sdkNickName) {
        this.sdkNickName = sdkNickName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
