// Stand-in for the Google Play Billing library (com.android.billingclient): a purchase the store
// stand-in issued (see standin.StoreLedger).
package com.android.billingclient.api;

import standin.StoreLedger;

public class Purchase {

    private final StoreLedger.Purchase record;

    Purchase(StoreLedger.Purchase record) {
        this.record = record;
    }

    public String getPurchaseToken() {
        return record.purchaseId;
    }

    public String getOrderId() {
        return record.orderId;
    }

    /**
     * The real Purchase has no getProductId; it lists its products through getProducts().
     */
    public String getProductId() {
        return record.productId;
    }

    /** The purchase data text as the store issued it. */
    public String getOriginalJson() {
        return record.purchaseData;
    }
}
