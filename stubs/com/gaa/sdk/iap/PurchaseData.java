// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap): a purchase the store stand-in issued (see
// standin.StoreLedger).
package com.gaa.sdk.iap;

import standin.StoreLedger;

public class PurchaseData {

    private final StoreLedger.Purchase record;

    PurchaseData(StoreLedger.Purchase record) {
        this.record = record;
    }

    public String getPurchaseId() {
        return record.purchaseId;
    }

    public String getOrderId() {
        return record.orderId;
    }

    public String getProductId() {
        return record.productId;
    }

    /** The purchase data text as the store issued it. */
    public String getOriginalJson() {
        return record.purchaseData;
    }
}
