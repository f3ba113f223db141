/*
 * Both values are fixed by the constructor and only read afterwards; no setter can change them.
 */
package com.mitetor.Bean;

/**
 * The logged-in ULU account: uid and session token from the login answer.
 */
public class ULUUser {
    private String uid;
    private String token;

    public ULUUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
