// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap): the store's price of one product.
package com.gaa.sdk.iap;

public class ProductDetail {

    private final String productId;
    private final String price;
    private final String currency;
    private final String formattedPrice;

    ProductDetail(String productId, String price, String currency, String formattedPrice) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId() {
        return productId;
    }

    /** Plain decimal text, e.g. "0.99". */
    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }
}
