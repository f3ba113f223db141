/*
 * Static URLs built from the ULU base URL, plus fixed store codes; the URL fields stay null until
 * setBaseUrl runs.
 */
package com.mitetor.utils;

/**
 * Pay URLs of the ULU server and the store codes. The URLs are set from the ULU base URL when
 * BaseManager.init runs.
 */
public class Constants {

    public static final String PAY_CODE_GOOGLE = "google";
    public static final String PAY_CODE_ONESTORE = "onestore";
    public static final String PAY_CODE_SAMSUNG = "samsung";

    public static String productListUrl;
    public static String createOrderUrl;
    public static String verifyUrl;
    public static String checkOrderUrl;

    /**
     * ONE store licence key, read from the string resource "onestor_pay_key" before the ONE store
     * handler initializes.
     */
    public static String oneStorePayKey;

    /**
     * @param base the ULU server base URL, ending with "/"
     */
    public static void setBaseUrl(String base) {
        // Plain concatenation: a base without its trailing "/" runs into the path, giving
        // "…apiproduct/list" instead of "…api/product/list".
        productListUrl = base + "product/list";
        createOrderUrl = base + "order/create";
        verifyUrl = base + "order/verify";
        checkOrderUrl = base + "order/check";
    }
}
