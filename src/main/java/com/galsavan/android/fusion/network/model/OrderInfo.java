/*
 * Carries the order the server returns for a purchase. Beside BaseInfo's status, it holds the
 * Fusion order id, the game's own order id, the user key, a time value and the strings used for
 * signing. Every field starts as an empty string, so an unset field reads as "" rather than null.
 */
package com.galsavan.android.fusion.network.model;

/**
 * Order created by pay/createorder.
 */
public class OrderInfo extends BaseInfo {

    private String orderId = "";

    /**
     * The game-side order id, kept apart from orderId.
     */
    private String cpOrderId = "";

    private String uKey = "";

    /**
     * A string here, unlike TimeInfo's long time.
     */
    private String tm = "";

    /**
     * specialPara, signPara and sign are stored exactly as set; this class does not build or check
     * them.
     */
    private String specialPara = "";

    private String signPara = "";

    private String sign = "";

    private String ext = "";

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getUKey() {
        return uKey;
    }

    public void setUKey(String uKey) {
        this.uKey = uKey;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getSpecialPara() {
        return specialPara;
    }

    public void setSpecialPara(String specialPara) {
        this.specialPara = specialPara;
    }

    public String getSignPara() {
        return signPara;
    }

    public void setSignPara(String signPara) {
        this.signPara = signPara;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
