// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap): the app's connection to ONE store, built
// with the app's licence key (it refuses to connect without one). Purchases are kept in
// standin.StoreLedger under the store name "onestore". The purchase screen (PurchaseActivity) is
// started from the host activity with request code 2001 and answers "cancelled" unless a test has
// called setPaid(true). Prices come from standin.Catalogue. Answers arrive on the main looper.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.Catalogue;
import standin.StoreLedger;

public class PurchaseClient {

    public static final String STORE = "onestore";
    public static final int REQUEST_CODE = 2001;

    public interface ConnectionListener {
        void onSetupFinished(IapResult result);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases);
    }

    public interface ProductDetailsListener {
        void onProductDetailsResponse(IapResult result, List<ProductDetail> details);
    }

    public interface QueryPurchasesListener {
        void onPurchasesResponse(IapResult result, List<PurchaseData> purchases);
    }

    public interface ConsumeListener {
        void onConsumeResponse(IapResult result, PurchaseData purchase);
    }

    private static volatile boolean paid;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String licenseKey;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    public PurchaseClient(Context context, String licenseKey, PurchasesUpdatedListener listener) {
        this.licenseKey = licenseKey;
        this.purchasesUpdatedListener = listener;
    }

    /** Test hook: true makes the purchase screen buy instead of cancel. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    static boolean isPaid() {
        return paid;
    }

    public void startConnection(final ConnectionListener listener) {
        final IapResult result;
        if (licenseKey == null || licenseKey.trim().isEmpty()) {
            result = new IapResult(IapResult.RESULT_ERROR, "license key missing");
        } else {
            ready = true;
            result = new IapResult(IapResult.RESULT_OK, "");
        }
        main.post(() -> listener.onSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(List<String> productIds, final ProductDetailsListener listener) {
        if (!ready) {
            main.post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<ProductDetail> details = new ArrayList<>();
        for (String id : productIds) {
            String price = Catalogue.price(id);
            if (price != null) {
                // The formatted price is always "$" followed by the catalogue price, whatever the
                // currency code, while the ONE store client takes its formatted price from the
                // store.
                details.add(new ProductDetail(id, price, Catalogue.CURRENCY, "$" + price));
            }
        }
        main.post(() -> listener.onProductDetailsResponse(new IapResult(IapResult.RESULT_OK, ""), details));
    }

    /** Purchases of this store that are not consumed yet. */
    public void queryPurchasesAsync(final QueryPurchasesListener listener) {
        if (!ready) {
            main.post(() -> listener.onPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<PurchaseData> purchases = new ArrayList<>();
        for (StoreLedger.Purchase record : StoreLedger.owned(STORE)) {
            purchases.add(new PurchaseData(record));
        }
        main.post(() -> listener.onPurchasesResponse(new IapResult(IapResult.RESULT_OK, ""), purchases));
    }

    /**
     * Starts the purchase screen for productId; its result must be handed to handleActivityResult.
     */
    public IapResult launchPurchaseFlow(Activity activity, String productId, String payload) {
        if (!ready) {
            return disconnected();
        }
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.EXTRA_PRODUCT_ID, productId);
        intent.putExtra(PurchaseActivity.EXTRA_PAYLOAD, payload);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new IapResult(IapResult.RESULT_OK, "");
    }

    /**
     * Reads the purchase screen's result and tells the PurchasesUpdatedListener. False when the
     * result is not the purchase screen's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        List<PurchaseData> purchases = new ArrayList<>();
        IapResult result;
        StoreLedger.Purchase record = data == null ? null
                : StoreLedger.find(data.getStringExtra(PurchaseActivity.EXTRA_PURCHASE_ID));
        if (resultCode == Activity.RESULT_OK && record != null) {
            purchases.add(new PurchaseData(record));
            result = new IapResult(IapResult.RESULT_OK, "");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IapResult(IapResult.RESULT_USER_CANCELED, "user cancelled");
        } else {
            result = new IapResult(IapResult.RESULT_ERROR, "purchase failed");
        }
        purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        return true;
    }

    public void consumeAsync(final PurchaseData purchase, final ConsumeListener listener) {
        final IapResult result;
        if (!ready) {
            result = disconnected();
        } else if (StoreLedger.consume(purchase.getPurchaseId())) {
            result = new IapResult(IapResult.RESULT_OK, "");
        } else {
            result = new IapResult(IapResult.RESULT_ITEM_NOT_OWNED, "item not owned");
        }
        main.post(() -> listener.onConsumeResponse(result, purchase));
    }

    private static IapResult disconnected() {
        return new IapResult(IapResult.RESULT_SERVICE_DISCONNECTED, "ONE store service disconnected");
    }
}
