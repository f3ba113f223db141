// Stand-in for the Samsung Galaxy Store IAP SDK helper: the store's price of one item.
package com.mitetor.samsungpay.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVo {

    private final String itemId;
    private final String price;
    private final String currency;
    private final String displayPrice;

    public ProductVo(String itemId, String price, String currency, String displayPrice) {
        this.itemId = itemId;
        this.price = price;
        this.currency = currency;
        this.displayPrice = displayPrice;
    }

    public String getItemId() {
        return itemId;
    }

    /** Plain decimal text, e.g. "0.99". */
    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public String getJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("itemId", itemId);
            json.put("price", price);
            json.put("currency", currency);
            json.put("displayPrice", displayPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
