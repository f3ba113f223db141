/*
 * Holds the success flag, numeric code and message that every parsed server answer shares; each
 * response model extends it and inherits these accessors.
 */
package com.galsavan.android.fusion.network.model;

/**
 * The common part of every server answer: success flag, code and message.
 */
public class BaseInfo {

    /**
     * Until a setter runs, the defaults are false, 0 and empty, so an unset flag reads as failure.
     */
    private boolean success = false;

    private int code = 0;

    private String msg = "";

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
