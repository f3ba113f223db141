/*
 * Pulls the user id, user name and nickname out of a FusionToken for callers that only hold the
 * base type. Each getter returns an empty string when the token is null, reports no success, or is
 * not an AccessToken; otherwise it returns whatever the AccessToken getter yields.
 */
package com.galsavan.android.fusion.verify;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.FusionToken;

public class FusionTokenHelper {

    @KeepIt
    public static String getAccessUId(final FusionToken fusionToken) {
        // The null test comes first so isSuccess is never called on a null token.
        if (null == fusionToken || !fusionToken.isSuccess()) {
            return "";
        }
        String accessUId = "";
        if (fusionToken instanceof AccessToken) {
            accessUId = ((AccessToken)fusionToken).getAccessUId();
        }
        return accessUId;
    }

    @KeepIt
    public static String getAccessUserName(final FusionToken fusionToken) {
        if (null == fusionToken || !fusionToken.isSuccess()) {
            return "";
        }
        String accessUserName = "";
        if (fusionToken instanceof AccessToken) {
            accessUserName = ((AccessToken)fusionToken).getAccessUsername();
        }
        return accessUserName;
    }

    @KeepIt
    public static String getAccessNickname(final FusionToken fusionToken) {
        if (null == fusionToken || !fusionToken.isSuccess()) {
            return "";
        }
        String accessNickname = "";
        if (fusionToken instanceof AccessToken) {
            accessNickname = ((AccessToken)fusionToken).getAccessNickname();
        }
        return accessNickname;
    }
}
