/*
 * Declares the callbacks the SDK uses to report back to the game. Most carry one of the numeric
 * codes listed above plus a message; init carries an InitResponse instead, and auth hands over a
 * FusionToken.
 */
package com.galsavan.android.fusion.open.iface;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.FusionToken;
import com.galsavan.android.fusion.open.response.InitResponse;

/**
 * The game's listener. Result codes: init 1 success / 2 failure, login 4 / 5, logout 8,
 * pay 10 / 11, exit 601 (continue) / 602 (cancel).
 */
@KeepIt
public interface IFusionSDKListener {
    void onAuthResponse(FusionToken token);

    void onExitResponse(int code, String message);

    void onInitResponse(int code, InitResponse response);

    void onLoginResponse(int code, String message);

    void onLogoutResponse(int code, String message);

    void onPayResponse(int code, String message);

    /**
     * The only callback with no code and no payload.
     */
    void onSwitchAccount();
}
