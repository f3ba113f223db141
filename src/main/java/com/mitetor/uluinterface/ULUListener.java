/*
 * Paired success and failure callbacks for init, login and logout; each failure carries only an
 * error text, and login success carries the ULUUser.
 */
package com.mitetor.uluinterface;

import com.mitetor.Bean.ULUUser;

/**
 * Init, login and logout results of the ULU SDK.
 */
public interface ULUListener {
    void onInitSuccess();

    void onInitFail(String error);

    void onLoginSuccess(ULUUser user);

    void onLoginFail(String error);

    void onLogoutSuccess();

    void onLogoutFail(String error);
}
