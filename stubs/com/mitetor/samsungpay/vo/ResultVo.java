// Stand-in for the Samsung Galaxy Store IAP SDK helper: the result of one IapHelper call
// (0 = success, 1 = cancelled by the user, other = error).
package com.mitetor.samsungpay.vo;

public class ResultVo {

    private int errorCode;
    private String errorString = "";

    public ResultVo() {
    }

    public ResultVo(int errorCode, String errorString) {
        setError(errorCode, errorString);
    }

    public void setError(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public String dump() {
        return "ErrorCode    : " + errorCode + "\nErrorString  : " + errorString;
    }
}
