/*
 * Filled in two passes: handleProducts sets every field from the ULU product list, then the store
 * handler overwrites payAmount, payCurrency and displayPrice for the ids the store returns.
 * storeProductId is the key that joins the two passes, and a product the store does not return
 * keeps the ULU server's values.
 */
package com.mitetor.Bean;

import java.math.BigDecimal;

/**
 * A product from the ULU product list, with the store's price once the store has answered.
 */
public class ULUProduct {
    private String storeProductId;
    private String uluProductId;
    private String uluProductName;
    private String uluStoreTier;
    /**
     * BigDecimal keeps a price such as "0.99" exact, rather than a binary approximation.
     */
    private BigDecimal payAmount;
    private String payCurrency;
    /**
     * Text meant for display, not arithmetic: the ULU mark plus the price, or the store's
     * formatted price.
     */
    private String displayPrice;

    public String getStoreProductId() {
        return storeProductId;
    }

    public void setStoreProductId(String storeProductId) {
        this.storeProductId = storeProductId;
    }

    public String getUluProductId() {
        return uluProductId;
    }

    public void setUluProductId(String uluProductId) {
        this.uluProductId = uluProductId;
    }

    public String getUluProductName() {
        return uluProductName;
    }

    public void setUluProductName(String uluProductName) {
        this.uluProductName = uluProductName;
    }

    public String getUluStoreTier() {
        return uluStoreTier;
    }

    public void setUluStoreTier(String uluStoreTier) {
        this.uluStoreTier = uluStoreTier;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }
}
