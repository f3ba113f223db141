/*
 * Connects the shared pay flow to the Google Play billing client: it opens purchases, lists owned
 * purchases, fetches prices and consumes verified purchases. Each answer goes back to BasePayment
 * through orderChecker, queryListener, progressDialog or onPurchaseFail. New purchases arrive on
 * purchasesUpdatedListener and go straight to verification, while owned purchases found by a query
 * pass through orderChecker. ownedPurchase links the two halves: whichever listener saw a purchase
 * last sets it, and consumePurchase consumes that token. initialize must run first, because it
 * builds the client every other call uses.
 */
package com.mitetor.googlepay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.mitetor.BasePayment;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.CheckState;
import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.Constants;
import com.mitetor.utils.LanguageUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtil;
import com.mitetor.view.LoadingDialog;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton adapter between the shared payment flow in BasePayment and the Google Play billing
 * client. The purchase screen answers through the host activity's onActivityResult (request code
 * 10001).
 */
public class GooglePayHandler extends BasePayment {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static GooglePayHandler instance;

    private BillingClient billingClient;
    /**
     * Its token is what consumePurchase consumes; it is set from the first purchase of either
     * listener.
     */
    private Purchase ownedPurchase;

    private GooglePayHandler() {
    }

    public static GooglePayHandler getInstance() {
        if (instance == null) {
            instance = new GooglePayHandler();
        }
        return instance;
    }

    @Override
    public void initialize(Activity activity, LoadingDialog _loadingDialog) {
        super.initialize(activity, _loadingDialog);
        Logger.getInstance().log(tag, "google pay init");
        // A new client on every initialize, replacing any earlier one; it sends purchase results
        // to purchasesUpdatedListener.
        billingClient = new BillingClient(hostActivity.getApplicationContext(), purchasesUpdatedListener);
        billingClient.startConnection(new BillingClient.StateListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // Reported to errorReporter, which only the listener overload of initialize sets.
                if (result.getResponseCode() == BillingResult.OK) {
                    errorReporter.onInitSuccess();
                } else {
                    errorReporter.onInitFail(result.getDebugMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the billing client unfiltered.
        billingClient.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Given to the billing client when it is built, and answers the purchase screen that
     * startPurchase opens.
     */
    private BillingClient.PurchasesUpdatedListener purchasesUpdatedListener = new BillingClient.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            // Only the first purchase of the update is kept. The dialog is shown again because
            // startPurchase closed it before the purchase screen opened.
            if (result.getResponseCode() == BillingResult.OK && !purchases.isEmpty()) {
                loadingDialog.show();
                ownedPurchase = purchases.get(0);
                hasPurchase = true;
                buildPurchaseJson(ownedPurchase);
                // Goes straight to verification, not through orderChecker, so settlingLeftover
                // stays false and the verify carries this pay's orderId.
                reportPurchase();
            } else if (result.getResponseCode() == BillingResult.USER_CANCELED) {
                onPurchaseCanceled();
            } else {
                // Any other code, including OK with an empty list, ends the pay.
                onPurchaseFail(result.getDebugMessage());
            }
        }
    };

    /**
     * Only the first owned purchase is reported and consumed; others wait for a later query.
     */
    private BillingClient.PurchasesListener ownedPurchasesListener = new BillingClient.PurchasesListener() {
        @Override
        public void onPurchases(BillingResult result, List<Purchase> purchases) {
            if (result.getResponseCode() != BillingResult.OK) {
                // checkOrderListener is told only during a checkOrder; orderChecker is always
                // told, and it fails the pay only when checking for one.
                if (checkState == CheckState.START_CHECK) {
                    checkState = CheckState.CHECK_END;
                    checkOrderListener.onCheckOrderFail(result.getDebugMessage());
                }
                orderChecker.onCheckFail(result.getDebugMessage());
            } else if (!purchases.isEmpty()) {
                if (checkState == CheckState.START_CHECK) {
                    // HAS_ORDER steers the verify and consume results to checkOrderListener; a
                    // pay's own check leaves checkState unchanged.
                    checkState = CheckState.HAS_ORDER;
                }
                ownedPurchase = purchases.get(0);
                hasPurchase = true;
                buildPurchaseJson(ownedPurchase);
                orderChecker.onOrderFound();
            } else {
                if (checkState == CheckState.START_CHECK) {
                    // A checkOrder that finds nothing owned ends here with false.
                    checkState = CheckState.CHECK_END;
                    checkOrderListener.onCheckOrderSuccess(false);
                }
                orderChecker.onNoOrder();
            }
        }
    };

    private BillingClient.ProductDetailsListener productDetailsListener = new BillingClient.ProductDetailsListener() {
        @Override
        public void onProductDetails(BillingResult result, List<ProductDetails> details) {
            if (result.getResponseCode() != BillingResult.OK) {
                // Both failures arrive before any order exists, so a pay reports them with a null
                // orderId.
                queryListener.onQueryFail(result.getDebugMessage());
                return;
            }
            if (details.isEmpty()) {
                queryListener.onQueryFail(hostActivity.getString(ResourceUtil.getStringId("ulu_product_not_found")));
                return;
            }
            for (ProductDetails detail : details) {
                for (ULUProduct product : products) {
                    // Matched by store product id; for example, if the store returns no detail for
                    // an id, that product keeps the ULU server's price, currency and display text.
                    if (product.getStoreProductId().equals(detail.getProductId())) {
                        product.setPayAmount(new BigDecimal(detail.getPrice()));
                        product.setPayCurrency(detail.getCurrency());
                        product.setDisplayPrice(detail.getFormattedPrice());
                    }
                }
            }
            // The same list handleProducts filled is passed on, now holding store prices.
            queryListener.onQuerySuccess(products);
        }
    };

    @Override
    public void startPurchase() {
        // Closed before the purchase screen opens; purchasesUpdatedListener shows it again when
        // the result comes back.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        BillingResult result = billingClient.launchBillingFlow(hostActivity, productIds.get(0), itemType);
        // A failure to launch ends the pay at once; a successful launch answers later through
        // purchasesUpdatedListener.
        if (result.getResponseCode() != BillingResult.OK) {
            onPurchaseFail(result.getDebugMessage());
        }
    }

    @Override
    public void consumePurchase() {
        // Consumes ownedPurchase's token, which must belong to the purchase just verified.
        billingClient.consumeAsync(ownedPurchase.getPurchaseToken(), new BillingClient.ConsumeListener() {
            @Override
            public void onConsumed(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingResult.OK) {
                    // Cleared before progressDialog runs, so the next reportPurchase does not
                    // verify the consumed purchase again.
                    hasPurchase = false;
                    progressDialog.onConsumed();
                } else if (checkState == CheckState.HAS_ORDER) {
                    loadingDialog.dismiss();
                    checkState = CheckState.CHECK_END;
                    checkOrderListener.onCheckOrderFail(result.getDebugMessage());
                } else {
                    onPurchaseFail(result.getDebugMessage());
                }
            }
        });
    }

    @Override
    public void queryOwnedProducts() {
        // Left up if already showing, so a pay's dialog stays through the check.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        billingClient.queryPurchases(ownedPurchasesListener);
    }

    @Override
    public void setPaymentMode() {
        paymentMode = "2";
        paymentCode = Constants.PAY_CODE_GOOGLE;
    }

    @Override
    public void disconnect() {
        billingClient.endConnection();
    }

    @Override
    public void queryProductDetails() {
        // Asks for every id of the last ULU product list; the answer goes to
        // productDetailsListener.
        billingClient.queryProductDetails(productIds, productDetailsListener);
    }

    /**
     * The fields the ULU server verifies; signed last, over every field above it.
     */
    private void buildPurchaseJson(Purchase purchase) {
        // Replaced rather than reused, so no field from an earlier purchase remains.
        purchaseJson = new JSONObject();
        try {
            purchaseJson.put("purchaseId", purchase.getPurchaseToken());
            purchaseJson.put("gameId", AppInfoUtils.getGameId());
            purchaseJson.put("orderId", purchase.getOrderId());
            purchaseJson.put("productId", purchase.getProductId());
            // The same timestamp is stored in the body and passed to sign.
            long timestamp = System.currentTimeMillis();
            purchaseJson.put("timestamp", timestamp);
            purchaseJson.put("purchaseData", purchase.getOriginalJson());
            purchaseJson.put("signature", LanguageUtils.sign(purchaseJson, timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
