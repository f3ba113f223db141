// Stand-in for the Google Play Billing library (com.android.billingclient): the store's price of
// one product.
package com.android.billingclient.api;

public class ProductDetails {

    private final String productId;
    private final String price;
    private final String currency;
    private final String formattedPrice;

    ProductDetails(String productId, String price, String currency, String formattedPrice) {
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

    public String getCurrency() {
        return currency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }
}
