/*
 * Checked exception for a failed HTTP request that keeps a numeric error code beside its message.
 * The message is stored both as the Exception message and in its own field, so getEmsg and
 * getMessage return the same text.
 */
package com.galsavan.android.common.okhttp.exception;

/**
 * A failed request: -1 network error or empty body, -2 body is not JSON, -3 parse error, 5xx
 * server error, or the error code the server answered.
 */
public class OkHttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int ecode;

    private final String emsg;

    public OkHttpException(int ecode, String emsg) {
        super(emsg);
        this.ecode = ecode;
        this.emsg = emsg;
    }

    public int getEcode() {
        return ecode;
    }

    public String getEmsg() {
        return emsg;
    }
}
