/*
 * Holds the outcome of an authorization in seven fields set only by the constructor. There are no
 * setters, and isSuccess, getUKey, getToken and getExtension expose the state and three of the
 * strings.
 */
package com.galsavan.android.fusion;

import com.galsavan.android.common.annotation.KeepIt;

/**
 * The result of an authorization. The no-argument form stands for a failed or cleared
 * authorization, so isSuccess is false and every field is empty.
 */
@KeepIt
public class FusionToken {
    private boolean state;
    private String userId;
    private String uKey;
    private String userName;
    private String token;
    private String sdkUserId;
    private String extension;

    @KeepIt
    public FusionToken() {
        // Empty strings, not null, so the getters of a failed token return ""; the seven-argument
        // form stores whatever it is given, null included.
        this(false, "", "", "", "", "", "");
    }

    @KeepIt
    public FusionToken(boolean state, String userId, String uKey, String userName, String token,
                       String sdkUserId, String extension) {
        this.state = state;
        this.userId = userId;
        this.uKey = uKey;
        this.userName = userName;
        this.token = token;
        this.sdkUserId = sdkUserId;
        this.extension = extension;
    }

    @KeepIt
    public boolean isSuccess() {
        return state;
    }

    @KeepIt
    public String getUKey() {
        return uKey;
    }

    @KeepIt
    public String getToken() {
        return token;
    }

    @KeepIt
    public String getExtension() {
        return extension;
    }
}
