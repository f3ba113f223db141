// Stand-in for the Google Play Billing library (com.android.billingclient): the app's connection to
// the Play Store. Purchases are kept in standin.StoreLedger under the store name "google". The
// purchase screen (PurchaseActivity) is started from the host activity with request code 10001 and
// answers "cancelled" unless a test has called setPaid(true). Prices come from standin.Catalogue.
// Answers arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.Catalogue;
import standin.StoreLedger;

public class BillingClient {

    public static final String STORE = "google";
    public static final int REQUEST_CODE = 10001;

    public interface StateListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface ProductDetailsListener {
        void onProductDetails(BillingResult result, List<ProductDetails> details);
    }

    public interface PurchasesListener {
        void onPurchases(BillingResult result, List<Purchase> purchases);
    }

    public interface ConsumeListener {
        void onConsumed(BillingResult result, String purchaseToken);
    }

    private static volatile boolean paid;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    /**
     * The context is ignored here. The real library makes a client through
     * BillingClient.newBuilder(context) rather than through a public constructor.
     */
    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** Test hook: true makes the purchase screen buy instead of cancel. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    static boolean isPaid() {
        return paid;
    }

    public void startConnection(final StateListener listener) {
        // Setup always answers OK here. The real library can answer setup with an error code and
        // can later report a lost connection through onBillingServiceDisconnected.
        ready = true;
        main.post(() -> listener.onSetupFinished(new BillingResult(BillingResult.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetails(List<String> productIds, final ProductDetailsListener listener) {
        if (!ready) {
            main.post(() -> listener.onProductDetails(disconnected(), new ArrayList<>()));
            return;
        }
        final List<ProductDetails> details = new ArrayList<>();
        for (String id : productIds) {
            String price = Catalogue.price(id);
            if (price != null) {
                details.add(new ProductDetails(id, price, Catalogue.CURRENCY, "$" + price));
            }
        }
        main.post(() -> listener.onProductDetails(new BillingResult(BillingResult.OK, ""), details));
    }

    /** Purchases of this store that are not consumed yet. */
    public void queryPurchases(final PurchasesListener listener) {
        if (!ready) {
            main.post(() -> listener.onPurchases(disconnected(), new ArrayList<>()));
            return;
        }
        final List<Purchase> purchases = new ArrayList<>();
        for (StoreLedger.Purchase record : StoreLedger.owned(STORE)) {
            purchases.add(new Purchase(record));
        }
        main.post(() -> listener.onPurchases(new BillingResult(BillingResult.OK, ""), purchases));
    }

    /**
     * Starts the purchase screen for productId; its result must be handed to handleActivityResult.
     */
    public BillingResult launchBillingFlow(Activity activity, String productId, String payload) {
        if (!ready) {
            return disconnected();
        }
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.EXTRA_PRODUCT_ID, productId);
        intent.putExtra(PurchaseActivity.EXTRA_PAYLOAD, payload);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new BillingResult(BillingResult.OK, "");
    }

    /**
     * Reads the purchase screen's result and tells the PurchasesUpdatedListener. False when the
     * result is not the purchase screen's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        List<Purchase> purchases = new ArrayList<>();
        BillingResult result;
        StoreLedger.Purchase record = data == null ? null
                : StoreLedger.find(data.getStringExtra(PurchaseActivity.EXTRA_PURCHASE_ID));
        if (resultCode == Activity.RESULT_OK && record != null) {
            purchases.add(new Purchase(record));
            result = new BillingResult(BillingResult.OK, "");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(BillingResult.USER_CANCELED, "user cancelled");
        } else {
            result = new BillingResult(BillingResult.ERROR, "purchase failed");
        }
        purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        return true;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeListener listener) {
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (StoreLedger.consume(purchaseToken)) {
            result = new BillingResult(BillingResult.OK, "");
        } else {
            result = new BillingResult(BillingResult.ITEM_NOT_OWNED, "item not owned");
        }
        main.post(() -> listener.onConsumed(result, purchaseToken));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResult.SERVICE_DISCONNECTED, "billing service disconnected");
    }
}
