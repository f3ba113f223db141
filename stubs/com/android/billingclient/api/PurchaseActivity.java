// Stand-in for the Google Play Billing library (com.android.billingclient): the Play Store's
// purchase screen. It answers at once: "cancelled" by default; only after a test's own
// BillingClient.setPaid(true) does it issue a purchase in standin.StoreLedger and answer OK.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.StoreLedger;

public class PurchaseActivity extends Activity {

    static final String EXTRA_PRODUCT_ID = "productId";
    static final String EXTRA_PAYLOAD = "payload";
    static final String EXTRA_PURCHASE_ID = "purchaseId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        if (BillingClient.isPaid() && productId != null && !productId.isEmpty()) {
            StoreLedger.Purchase purchase = StoreLedger.issue(BillingClient.STORE, productId,
                    getIntent().getStringExtra(EXTRA_PAYLOAD));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PURCHASE_ID, purchase.purchaseId));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
