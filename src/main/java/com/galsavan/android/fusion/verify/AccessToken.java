/*
 * Extends FusionToken with three more account texts that are set once in the constructor and only
 * read back afterwards. The first seven constructor arguments go unchanged to FusionToken, and the
 * last three fill this class's fields.
 */
package com.galsavan.android.fusion.verify;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.FusionToken;

/**
 * A FusionToken that also carries the platform account's id, user name and nickname.
 */
@KeepIt
public class AccessToken extends FusionToken {
    private String accessUId;
    private String accessUsername;
    private String accessNickname;

    @KeepIt
    public AccessToken(boolean state, String userId, String uKey, String userName, String token,
                       String sdkUserId, String extension, String accessUId, String accessUsername,
                       String accessNickname) {
        // The argument order must match FusionToken's constructor; swapping two String arguments
        // still compiles but mixes up the values.
        super(state, userId, uKey, userName, token, sdkUserId, extension);
        this.accessUId = accessUId;
        this.accessUsername = accessUsername;
        this.accessNickname = accessNickname;
    }

    @KeepIt
    public String getAccessUId() {
        return accessUId;
    }

    @KeepIt
    public String getAccessUsername() {
        return accessUsername;
    }

    @KeepIt
    public String getAccessNickname() {
        return accessNickname;
    }
}
