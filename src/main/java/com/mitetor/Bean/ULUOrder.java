/*
 * A plain holder with no checks of its own; startPay rejects the order when either field is empty,
 * and createOrder sends both fields.
 */
package com.mitetor.Bean;

/**
 * The game's order: the ULU product id and the game's own extraData, echoed back in pay results.
 */
public class ULUOrder {
    private String uluProductId;
    private String extraData;

    public String getUluProductId() {
        return uluProductId;
    }

    public void setUluProductId(String uluProductId) {
        this.uluProductId = uluProductId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
