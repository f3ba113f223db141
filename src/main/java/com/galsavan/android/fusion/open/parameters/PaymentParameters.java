/*
 * Mutable holder for one purchase request. The game fills it through setters and hands it to
 * PayPlugin.pay, which passes the same object on to the configured pay plugin. Every text field
 * starts as "", price starts at 0 and fixedPayments at false, so a plugin that reads a field the
 * game never set sees these defaults rather than null.
 */
package com.galsavan.android.fusion.open.parameters;

import com.galsavan.android.common.annotation.KeepIt;

/**
 * What the game wants to buy. price is in the smallest unit the game uses.
 */
@KeepIt
public class PaymentParameters {
    private String cpOrderId = "";
    private String productId = "";
    private String productName = "";
    private String productDesc = "";
    /**
     * No range check: any int is stored as given, so 0 or a negative value reaches the plugin
     * unchanged; for example, 6.99 in a unit of hundredths is 699.
     */
    private int price;
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String notifyUrl = "";
    private String extension = "";
    private boolean fixedPayments;

    /**
     * Builds a request with all defaults. Fields are then set one at a time, so the object is
     * incomplete until the game has set what its plugin needs.
     */
    @KeepIt
    public PaymentParameters() {
    }

    @KeepIt
    public String getCpOrderId() {
        return cpOrderId;
    }

    @KeepIt
    public void setCpOrderId(String cpOrderId) {
        // Stores the argument as given; passing null replaces the "" default, so later reads may
        // return null.
        this.cpOrderId = cpOrderId;
    }

    @KeepIt
    public String getProductId() {
        return productId;
    }

    @KeepIt
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @KeepIt
    public String getProductName() {
        return productName;
    }

    @KeepIt
    public void setProductName(String productName) {
        this.productName = productName;
    }

    @KeepIt
    public String getProductDesc() {
        return productDesc;
    }

    @KeepIt
    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    @KeepIt
    public int getPrice() {
        return price;
    }

    @KeepIt
    public void setPrice(int price) {
        this.price = price;
    }

    @KeepIt
    public String getServerId() {
        return serverId;
    }

    @KeepIt
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @KeepIt
    public String getServerName() {
        return serverName;
    }

    @KeepIt
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @KeepIt
    public String getRoleId() {
        return roleId;
    }

    @KeepIt
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    @KeepIt
    public String getRoleName() {
        return roleName;
    }

    @KeepIt
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @KeepIt
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    @KeepIt
    public String getNotifyUrl() {
        return notifyUrl;
    }

    @KeepIt
    public String getExtension() {
        return extension;
    }

    @KeepIt
    public void setExtension(String extension) {
        this.extension = extension;
    }

    @KeepIt
    public boolean isFixedPayments() {
        return fixedPayments;
    }

    @KeepIt
    public void setFixedPayments(boolean fixedPayments) {
        this.fixedPayments = fixedPayments;
    }
}
