/*
 * Builds the create-order form. The constructor first puts every field as an empty string, which
 * fixes the field order and ensures every name is present; the setters then replace values in
 * place. Numeric and boolean setters turn their argument into text by string concatenation, and
 * the string setters send null as an empty string.
 */
package com.galsavan.android.fusion.network.request;

/**
 * pay/createorder: the game's purchase, sent to create a Fusion order.
 */
public class PayRequest extends BaseRequest {

    /**
     * Because every name is set here, a field the caller never sets is still sent as "", and the
     * field order never depends on the order in which the setters are called.
     */
    public PayRequest() {
        put("appid", "");
        put("appkey", "");
        put("channelid", "");
        put("timestamp", "");
        put("ukey", "");
        put("cporderid", "");
        put("currency", "");
        put("price", "");
        put("roleid", "");
        put("rolename", "");
        put("serverid", "");
        put("servername", "");
        put("notifyurl", "");
        put("productid", "");
        put("productname", "");
        put("productdesc", "");
        put("subject", "");
        put("extension", "");
        put("signcontent", "");
        put("fixedpayments", "");
        put("zoneid", "");
        put("zonedesc", "");
        put("sdkversioncode", "");
        put("accesssdkversioncode", "");
        put("widthpixels", "");
        put("heightpixels", "");
        put("density", "");
        put("densitydpi", "");
        put("scaleddensity", "");
    }

    public void setAppId(String appId) {
        put("appid", appId);
    }

    public void setAppKey(String appKey) {
        put("appkey", appKey);
    }

    public void setChannelId(String channelId) {
        put("channelid", channelId);
    }

    /**
     * The long is written in decimal, so 42 becomes "42".
     */
    public void setTimestamp(long timestamp) {
        put("timestamp", timestamp + "");
    }

    public void setUKey(String uKey) {
        put("ukey", uKey);
    }

    public void setCpOrderId(String cpOrderId) {
        put("cporderid", cpOrderId);
    }

    public void setCurrency(String currency) {
        put("currency", currency);
    }

    /**
     * The price is an int sent as decimal text, so 600 becomes "600"; the caller decides what unit
     * it counts.
     */
    public void setPrice(int price) {
        put("price", price + "");
    }

    public void setRoleId(String roleId) {
        put("roleid", roleId);
    }

    public void setRoleName(String roleName) {
        put("rolename", roleName);
    }

    public void setServerId(String serverId) {
        put("serverid", serverId);
    }

    public void setServerName(String serverName) {
        put("servername", serverName);
    }

    public void setNotifyUrl(String notifyUrl) {
        put("notifyurl", notifyUrl);
    }

    public void setProductId(String productId) {
        put("productid", productId);
    }

    public void setProductName(String productName) {
        put("productname", productName);
    }

    public void setProductDesc(String productDesc) {
        put("productdesc", productDesc);
    }

    public void setSubject(String subject) {
        put("subject", subject);
    }

    public void setExtension(String extension) {
        put("extension", extension);
    }

    public void setSignContent(String signContent) {
        put("signcontent", signContent);
    }

    /**
     * Sent as "true" or "false".
     */
    public void setFixedPayments(boolean fixedPayments) {
        put("fixedpayments", fixedPayments + "");
    }

    /**
     * Takes an int, unlike ConfigureRequest's string zone id, so a caller holding a string must
     * convert it first.
     */
    public void setZoneId(int zoneId) {
        put("zoneid", zoneId + "");
    }

    public void setZoneDesc(String zoneDesc) {
        put("zonedesc", zoneDesc);
    }

    public void setSdkVersionCode(String sdkVersionCode) {
        put("sdkversioncode", sdkVersionCode);
    }

    public void setAccessSdkVersionCode(String accessSdkVersionCode) {
        put("accesssdkversioncode", accessSdkVersionCode);
    }

    /**
     * Pixel sizes go out as decimal text, so 1080 gives "1080".
     */
    public void setWidthPixels(int widthPixels) {
        put("widthpixels", widthPixels + "");
    }

    public void setHeightPixels(int heightPixels) {
        put("heightpixels", heightPixels + "");
    }

    /**
     * Uses Java's float-to-text form, so 3.0f is sent as "3.0" and 2.75f as "2.75", never as a
     * bare "3".
     */
    public void setDensity(float density) {
        put("density", density + "");
    }

    public void setDensityDpi(int densityDpi) {
        put("densitydpi", densityDpi + "");
    }

    public void setScaledDensity(float scaledDensity) {
        put("scaleddensity", scaledDensity + "");
    }
}
