/*
 * Connects the ONE store PurchaseClient to the shared payment flow of BasePayment, and every
 * method goes through the client that initialize builds, so initialize must run first. A purchase
 * starts in startPurchase and comes back through onActivityResult into purchasesUpdatedListener.
 * That listener keeps the first purchase in ownedPurchase, builds the signed purchaseJson and
 * calls reportPurchase. queryOwnedProducts follows the same recording path for an order already
 * owned, with checkState telling a started check (START_CHECK) apart from other queries.
 * consumePurchase then consumes whatever ownedPurchase holds.
 */
package com.mitetor.onestore;

import android.app.Activity;
import android.content.Intent;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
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
 * Singleton adapter between the shared payment flow in BasePayment and the ONE store purchase
 * client, built with Constants.oneStorePayKey. The purchase screen answers through the host
 * activity's onActivityResult (request code 2001).
 */
public class OneStoreHandler extends BasePayment {

    /**
     * Created on the first getInstance call and shared afterwards, so the client and ownedPurchase
     * persist between calls.
     */
    private static OneStoreHandler instance;

    private PurchaseClient purchaseClient;
    /**
     * Set by either listener to the first purchase in its list and null until then;
     * consumePurchase consumes this object.
     */
    private PurchaseData ownedPurchase;

    private OneStoreHandler() {
    }

    public static OneStoreHandler getInstance() {
        if (instance == null) {
            instance = new OneStoreHandler();
        }
        return instance;
    }

    @Override
    public void initialize(Activity activity, LoadingDialog _loadingDialog) {
        super.initialize(activity, _loadingDialog);
        Logger.getInstance().log(tag, "one store pay init");
        // Constants.oneStorePayKey must already hold the key read from resources; the listener
        // passed here receives every answer from the purchase screen.
        purchaseClient = new PurchaseClient(hostActivity.getApplicationContext(), Constants.oneStorePayKey,
                purchasesUpdatedListener);
        // Setup finishes asynchronously; its result alone decides between
        // errorReporter.onInitSuccess and onInitFail with the store's message.
        purchaseClient.startConnection(new PurchaseClient.ConnectionListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                if (result.getResponseCode() == IapResult.RESULT_OK) {
                    errorReporter.onInitSuccess();
                } else {
                    errorReporter.onInitFail(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on unfiltered; without this call from the host activity,
        // purchasesUpdatedListener is not told the purchase screen's answer.
        purchaseClient.handleActivityResult(requestCode, resultCode, data);
    }

    private PurchaseClient.PurchasesUpdatedListener purchasesUpdatedListener = new PurchaseClient.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
            // An OK result with an empty list is not a success and falls through to onPurchaseFail
            // with the store's message.
            if (result.getResponseCode() == IapResult.RESULT_OK && !purchases.isEmpty()) {
                loadingDialog.show();
                ownedPurchase = purchases.get(0);
                // hasPurchase stays true until a consume answers OK.
                hasPurchase = true;
                // purchaseJson is rebuilt for this purchase before reportPurchase runs.
                buildPurchaseJson(ownedPurchase);
                reportPurchase();
            } else if (result.getResponseCode() == IapResult.RESULT_USER_CANCELED) {
                onPurchaseCanceled();
            } else {
                onPurchaseFail(result.getMessage());
            }
        }
    };

    /**
     * Only the first owned purchase is reported and consumed; others wait for a later query.
     */
    private PurchaseClient.QueryPurchasesListener ownedPurchasesListener = new PurchaseClient.QueryPurchasesListener() {
        @Override
        public void onPurchasesResponse(IapResult result, List<PurchaseData> purchases) {
            if (result.getResponseCode() != IapResult.RESULT_OK) {
                // A failed query ends a started check and reports it to checkOrderListener;
                // orderChecker is told in every case.
                if (checkState == CheckState.START_CHECK) {
                    checkState = CheckState.CHECK_END;
                    checkOrderListener.onCheckOrderFail(result.getMessage());
                }
                orderChecker.onCheckFail(result.getMessage());
            } else if (!purchases.isEmpty()) {
                if (checkState == CheckState.START_CHECK) {
                    // HAS_ORDER lets consumePurchase send a later consume failure to
                    // checkOrderListener instead of onPurchaseFail.
                    checkState = CheckState.HAS_ORDER;
                }
                ownedPurchase = purchases.get(0);
                hasPurchase = true;
                buildPurchaseJson(ownedPurchase);
                orderChecker.onOrderFound();
            } else {
                // No owned purchase: a started check ends as a success with false.
                if (checkState == CheckState.START_CHECK) {
                    checkState = CheckState.CHECK_END;
                    checkOrderListener.onCheckOrderSuccess(false);
                }
                orderChecker.onNoOrder();
            }
        }
    };

    private PurchaseClient.ProductDetailsListener productDetailsListener = new PurchaseClient.ProductDetailsListener() {
        @Override
        public void onProductDetailsResponse(IapResult result, List<ProductDetail> details) {
            // A failed result and an empty list both go to onQueryFail; the second uses the
            // ulu_product_not_found text.
            if (result.getResponseCode() != IapResult.RESULT_OK) {
                queryListener.onQueryFail(result.getMessage());
                return;
            }
            if (details.isEmpty()) {
                queryListener.onQueryFail(hostActivity.getString(ResourceUtil.getStringId("ulu_product_not_found")));
                return;
            }
            // Each store detail is matched by store product id against every product; a product
            // with no match keeps its earlier price fields and is still returned.
            for (ProductDetail detail : details) {
                for (ULUProduct product : products) {
                    if (product.getStoreProductId().equals(detail.getProductId())) {
                        product.setPayAmount(new BigDecimal(detail.getPrice()));
                        product.setPayCurrency(detail.getPriceCurrencyCode());
                        product.setDisplayPrice(detail.getFormattedPrice());
                    }
                }
            }
            queryListener.onQuerySuccess(products);
        }
    };

    @Override
    public void startPurchase() {
        // The loading dialog is closed before the store screen opens; purchasesUpdatedListener
        // shows it again when a purchase arrives.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Only the first product id is bought; a non-OK launch fails at once, otherwise the answer
        // comes later through purchasesUpdatedListener.
        IapResult result = purchaseClient.launchPurchaseFlow(hostActivity, productIds.get(0), itemType);
        if (result.getResponseCode() != IapResult.RESULT_OK) {
            onPurchaseFail(result.getMessage());
        }
    }

    @Override
    public void consumePurchase() {
        // One of the listeners must have set ownedPurchase before this call.
        purchaseClient.consumeAsync(ownedPurchase, new PurchaseClient.ConsumeListener() {
            @Override
            public void onConsumeResponse(IapResult result, PurchaseData purchase) {
                // OK clears hasPurchase; a failure goes to checkOrderListener when the consume
                // follows a check that found an order (HAS_ORDER), otherwise to onPurchaseFail.
                if (result.getResponseCode() == IapResult.RESULT_OK) {
                    hasPurchase = false;
                    progressDialog.onConsumed();
                } else if (checkState == CheckState.HAS_ORDER) {
                    loadingDialog.dismiss();
                    checkState = CheckState.CHECK_END;
                    checkOrderListener.onCheckOrderFail(result.getMessage());
                } else {
                    onPurchaseFail(result.getMessage());
                }
            }
        });
    }

    @Override
    public void queryOwnedProducts() {
        // Shows the loading dialog only if it is not already up.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        purchaseClient.queryPurchasesAsync(ownedPurchasesListener);
    }

    @Override
    public void setPaymentMode() {
        paymentMode = "3";
        paymentCode = Constants.PAY_CODE_ONESTORE;
    }

    @Override
    public void disconnect() {
        purchaseClient.endConnection();
    }

    @Override
    public void queryProductDetails() {
        // The answer arrives in productDetailsListener, which prices the inherited products list.
        purchaseClient.queryProductDetailsAsync(productIds, productDetailsListener);
    }

    /**
     * The fields the ULU server verifies; signed last, over every field above it.
     */
    private void buildPurchaseJson(PurchaseData purchase) {
        // A new object each time, so no field of an earlier purchase carries over.
        purchaseJson = new JSONObject();
        try {
            purchaseJson.put("purchaseId", purchase.getPurchaseId());
            purchaseJson.put("gameId", AppInfoUtils.getGameId());
            purchaseJson.put("orderId", purchase.getOrderId());
            purchaseJson.put("productId", purchase.getProductId());
            // The timestamp is put into the body, so the signature covers it along with the other
            // fields.
            long timestamp = System.currentTimeMillis();
            purchaseJson.put("timestamp", timestamp);
            // The store's original purchase JSON is stored as one string field and signed as that
            // text.
            purchaseJson.put("purchaseData", purchase.getOriginalJson());
            purchaseJson.put("signature", LanguageUtils.sign(purchaseJson, timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
