/*
 * Reports the login type together with its result code in one call.
 */
package com.mitetor.uluinterface;

/**
 * Result of the login UI: code 0 is a successful login, -3 means the user closed the dialog.
 */
public interface LoginCallback {
    void onResult(int loginType, int code);
}
