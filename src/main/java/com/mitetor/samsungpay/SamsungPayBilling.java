/*
 * Connects the shared payment flow in BasePayment to Samsung in-app purchase through IapHelper,
 * which initialize binds and which every store call below needs. Purchases, owned-item queries and
 * consumes each return through an anonymous listener. The purchase and owned-list listeners copy
 * the store record into ownedProduct and a signed purchaseJson, and set hasPurchase so that
 * reportPurchase sends it to verifyPurchase. A successful consume clears hasPurchase. The shared
 * checkState field lets an order check that is in progress end here with an order, no order or a
 * failure.
 */
package com.mitetor.samsungpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mitetor.Bean.ULUProduct;
import com.mitetor.BasePayment;
import com.mitetor.CheckState;
import com.mitetor.samsungpay.helper.IapHelper;
import com.mitetor.samsungpay.listener.ConsumeListener;
import com.mitetor.samsungpay.listener.OwnedProductsListener;
import com.mitetor.samsungpay.listener.ProductDetailsListener;
import com.mitetor.samsungpay.listener.PurchaseListener;
import com.mitetor.samsungpay.vo.ConsumedItemVo;
import com.mitetor.samsungpay.vo.OwnedProductVo;
import com.mitetor.samsungpay.vo.ProductVo;
import com.mitetor.samsungpay.vo.PurchaseVo;
import com.mitetor.samsungpay.vo.ResultVo;
import com.mitetor.uluinterface.StoreProductsCallback;
import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.Constants;
import com.mitetor.utils.LanguageUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtil;
import com.mitetor.view.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton adapter between the shared payment flow in BasePayment and the Samsung IAP helper. It
 * is also the StoreProductsCallback that product-detail results are sent to.
 */
public class SamsungPayBilling extends BasePayment implements StoreProductsCallback{

    /**
     * Payment id of the latest valid purchase, which is also copied into ownedProduct.
     */
    private String sumSangOrderId;
    private IapHelper iapHelper;
    /**
     * Store record of the pending purchase, set by either the owned-list listener or the purchase
     * listener; consumePurchase reads its purchase id.
     */
    private OwnedProductVo ownedProduct;

    private static SamsungPayBilling instance;

    private static final String SUCCESS_CODE = "0";  /* 성공 */

    private SamsungPayBilling(){}

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static SamsungPayBilling getInstance() {
        if (instance == null) {
            instance = new SamsungPayBilling();
        }
        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initialize(Activity activity, LoadingDialog _loadingDialog) {
        // Called before the helper lookup, which reads hostActivity.
        super.initialize(activity, _loadingDialog);
        Logger.getInstance().log(tag, "ULUSamsungPay pay int  ");
        iapHelper = IapHelper.getInstance(hostActivity.getApplicationContext());
        // A null helper reports an init failure and skips setting the operation mode.
        if (iapHelper == null) {
            errorReporter.onInitFail("mIapHelper=null");
            return;
        }
        errorReporter.onInitSuccess();
        // The operation mode comes from the string resource samsung_operation_mode, read as an
        // integer; a non-numeric value makes parseInt throw NumberFormatException.
        iapHelper.setOperationMode(
                Integer.parseInt(
                        hostActivity.getResources().getString(
                                ResourceUtil.getStringId("samsung_operation_mode")
                        )
                )
        );
    }

    /**
     * Handles the owned-item list requested by queryOwnedProducts. Error code 0 with at least one
     * item makes the first item the pending purchase, an empty list means no order, and an error
     * or a null result means a failed check. checkOrderListener hears of it only when checkState
     * is START_CHECK, while orderChecker hears of it in every case.
     */
    private OwnedProductsListener ownedProductsListener = new OwnedProductsListener() {

        @Override
        public void onGetOwnedProducts(ResultVo _errorVO, ArrayList<OwnedProductVo> ownedProducts) {
            Log.v(tag, "onGetOwnedProducts");
            if (null != _errorVO && _errorVO.getErrorCode() == 0) {
                Log.d(tag, "onGetOwnedProducts: ");
                if (ownedProducts.size() > 0) {
                    // Moving a running check to HAS_ORDER lets the consume listener treat a later
                    // consume failure as a failed check.
                    if (checkState == CheckState.START_CHECK) {
                        checkState = CheckState.HAS_ORDER;
                    }
                    // Only the first owned item is handled; any others in the list are not read.
                    ownedProduct = ownedProducts.get(0);
                    hasPurchase = true;
                    buildPurchaseJson(ownedProduct);
                    orderChecker.onOrderFound();
                } else {
                    // A check with nothing owned ends as a success that reports no order found
                    // (false).
                    if (checkState == CheckState.START_CHECK) {
                        checkState = CheckState.NO_ORDER;
                        checkState = CheckState.CHECK_END;
                        checkOrderListener.onCheckOrderSuccess(false);
                    }

                    orderChecker.onNoOrder();
                    return;
                }
            } else {
                String message = null != _errorVO ? _errorVO.getErrorString() : "_errorVO =null";
                if (checkState == CheckState.START_CHECK) {
                    checkState = CheckState.CHECK_END;
                    checkOrderListener.onCheckOrderFail(message);
                }

                orderChecker.onCheckFail(message);
            }
        }
    };

    /**
     * Receives the outcome of startPurchase.
     */
    private PurchaseListener purchaseListener = new PurchaseListener () {
        @Override
        public void onPurchase(ResultVo _errorVO, PurchaseVo _purchaseVo) {
            // Error code 1 reaches onPurchaseCanceled; other errors, or no result, fail the pay.
            if (!(null != _errorVO && _errorVO.getErrorCode() == 0)) {
                if (null != _errorVO && _errorVO.getErrorCode() == 1) {
                    onPurchaseCanceled();
                } else {
                    onPurchaseFail(null != _errorVO ? _errorVO.getErrorString() : "_errorVO =null");
                }
            } else {
                // startPurchase hid the loading dialog before payment, so it is shown again while
                // the purchase is checked and verified.
                loadingDialog.show();
                if (null != _purchaseVo) {
                    Log.d(tag, _purchaseVo.getJsonString());
                    if (_purchaseVo.isValid()) {
                        // A fresh record holds the purchase's ids and data, so that
                        // buildPurchaseJson and consumePurchase read the same fields they read
                        // after an owned-list query.
                        ownedProduct = new OwnedProductVo();

                        ownedProduct.setPurchaseId(_purchaseVo.getPurchaseId());

                        ownedProduct.setItemId(_purchaseVo.getItemId());

                        sumSangOrderId = _purchaseVo.getPaymentId();
                        ownedProduct.setPaymentId(sumSangOrderId);

                        ownedProduct.setOrderId(_purchaseVo.getOrderId());

                        ownedProduct.setPurchaseData(_purchaseVo.getPurchaseData());

                        hasPurchase = true;
                        buildPurchaseJson(ownedProduct);
                        // hasPurchase was set just above, so this passes purchaseJson straight to
                        // verifyPurchase.
                        reportPurchase();
                    } else {
                        onPurchaseFail("_purchaseVo: invalid");
                    }
                } else {
                    Log.e(tag, "_purchaseVo: null");
                    onPurchaseFail("_purchaseVo: null");
                }
            }
            // The result object is logged at error level whether or not the purchase succeeded.
            if (null != _errorVO) {
                Log.e(tag, _errorVO.dump());
            }
        }
    };

    /**
     * Receives the outcome of consumePurchase. On error code 0, each consumed item whose status
     * equals SUCCESS_CODE clears hasPurchase and notifies progressDialog, and any other status is
     * only logged.
     */
    private ConsumeListener consumeListener = new ConsumeListener() {

        @Override
        public void onConsumePurchasedItems(ResultVo _errorVO, ArrayList<ConsumedItemVo> consumeItems) {
            if (null != _errorVO && _errorVO.getErrorCode() == 0) {
                try {
                    if (null != consumeItems) {
                        for (ConsumedItemVo consumedItemVO : consumeItems) {
                            if (consumedItemVO.getStatusCode().equals(SUCCESS_CODE)) {
                                hasPurchase = false;
                                progressDialog.onConsumed();
                            } else {
                                Log.e(tag, "onConsumePurchasedItems: statuscode " + consumedItemVO.getStatusCode());
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any exception thrown while walking the items is logged and then ignored,
                    // such as a NullPointerException from a null status code.
                    Log.e(tag, "onConsumePurchasedItems: Exception " + e);
                }
            } else {
                String message = null != _errorVO ? _errorVO.getErrorString() : "_errorVO =null";
                // A consume started from an order check (state HAS_ORDER) ends that check as
                // failed; any other consume fails the pay.
                if (checkState == CheckState.HAS_ORDER) {
                    loadingDialog.dismiss();
                    checkState = CheckState.CHECK_END;
                    checkOrderListener.onCheckOrderFail(message);
                } else {
                    onPurchaseFail(message);
                }
                Log.e(tag, "onConsumePurchasedItem: IAP_ERROR code[" + (null != _errorVO ? _errorVO.getErrorCode() : "") +
                        "], message[" + message + "]");
            }
        }
    };

    /**
     * Called with the store's product details. Each returned item is matched by item id against
     * products, and each match gets its price, currency and display price. Products with no match
     * keep their values. The whole products list then goes to queryListener, and an empty result
     * reports a failure message instead.
     */
    @Override
    public void onProductsQueried(List<ProductVo> list) {
        if(list.size() > 0){
            // When exactly one product comes back, its currency and price are also stored in the
            // base fields productName and payAmount.
            if (list.size() == 1){
                this.productName = list.get(0).getCurrency();
                // new BigDecimal parses plain decimal text only: "1.99" works, while "$1.99"
                // throws NumberFormatException.
                this.payAmount = new BigDecimal(list.get(0).getPrice());
            }
            for (ProductVo productVo: list) {
                Logger.getInstance().log(getInstance().getClass().getSimpleName(), "onQuerySuccess productVo==" + productVo.getJsonString());
                // Every returned item is compared with every product, so two products that share a
                // store id are both updated.
                for (ULUProduct product : products) {
                    if(product.getStoreProductId().equals(productVo.getItemId())){
                        product.setPayAmount(new BigDecimal(productVo.getPrice()));
                        product.setPayCurrency(productVo.getCurrency());
                        product.setDisplayPrice(productVo.getDisplayPrice());
                    }
                }
            }
            queryListener.onQuerySuccess(products);

        } else {
            queryListener.onQueryFail("\u5546\u54c1id\u4e0d\u5b58\u5728");

        }
    }

    @Override
    public void onQueryFail(String message) {
        // Forwards failure text from requestProductDetails unchanged.
        queryListener.onQueryFail(message);
    }

    /**
     * With a pending purchase this sends the signed purchaseJson for verification; otherwise it
     * tells orderChecker there is no order.
     */
    @Override
    public void reportPurchase() {
        if (hasPurchase) {
            verifyPurchase(purchaseJson.toString());
        } else {
            orderChecker.onNoOrder();
        }
    }

    @Override
    public void startPurchase() {
        // Hides the loading dialog before the store's payment screen opens.
        if(loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Only the first entry of productIds is bought, and the result goes to purchaseListener.
        iapHelper.startPayment(
                productIds.get(0),
                itemType, false,
                purchaseListener
        );
    }

    @Override
    public void consumePurchase() {
        // ownedProduct must already be set by a purchase or an owned-list query; a null record
        // throws NullPointerException here.
        iapHelper.consumePurchasedItems(ownedProduct.getPurchaseId(), consumeListener );
    }

    @Override
    public void queryOwnedProducts() {
        // Shows the loading dialog only if it is not already visible, then lists owned items of
        // type "item" into ownedProductsListener.
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        iapHelper.getOwnedList(
                "item",
                ownedProductsListener
        );
    }

    @Override
    public void setPaymentMode() {
        // Fixed mode and pay code that mark this store to the base flow.
        paymentMode = "4";
        paymentCode = Constants.PAY_CODE_SAMSUNG;
    }

    @Override
    public void disconnect() {
        // Releases the helper bound in initialize.
        iapHelper.dispose();
    }

    @Override
    public void queryProductDetails() {
        // Joins productIds with commas and no trailing comma, so [a, b, c] gives "a,b,c" and an
        // empty list gives an empty string; the results return to this object.
        StringBuffer buffer = new StringBuffer();
        for (int i=0;i<productIds.size();i++) {
            if (i == productIds.size() - 1) {
                buffer.append(productIds.get(i));
            } else {
                buffer.append(productIds.get(i) + ",");
            }
        }
        requestProductDetails(buffer.toString(), this);
    }

    /**
     * 根据商品id获取商品信息
     *
     * @param productID 商品id，可以传单个id，也支持以逗号隔开传多个
     * @param callback  回调
     */
    public void requestProductDetails(String productID, final StoreProductsCallback callback) {
        Logger.getInstance().log(tag, "getProductsDetails id==" + productID);
        // With no helper, nothing is requested and the callback is never called.
        if (null != iapHelper) {
            iapHelper.getProductsDetails(
                    productID,
                    new ProductDetailsListener() {
                        @Override
                        public void onGetProductDetails(ResultVo _errorVo, ArrayList<ProductVo> productsList) {
                            // Error code 0 passes the product list on; any other code, or a null
                            // result object, reports failure text.
                            if(_errorVo != null){
                                if(_errorVo.getErrorCode() == 0){
                                    callback.onProductsQueried(productsList);
                                }else{
                                    callback.onQueryFail(_errorVo.getErrorString());
                                }
                            }else {
                                callback.onQueryFail("_errorVO =null");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Builds the verification payload from a store record, adding the game id and the current time
     * in milliseconds.
     */
    private void buildPurchaseJson(OwnedProductVo _ownedPrd) {
        // A new object replaces any earlier purchase data. org.json drops a key whose value is
        // null, such as an unset payment id.
        purchaseJson = new JSONObject();
        try {
            purchaseJson.put("purchaseId", _ownedPrd.getPurchaseId());
            purchaseJson.put("gameId", AppInfoUtils.getGameId());

            purchaseJson.put("sumSangOrderId", _ownedPrd.getPaymentId());

            purchaseJson.put("orderId", _ownedPrd.getOrderId());

            long timestamp = System.currentTimeMillis();
            purchaseJson.put("timestamp", timestamp);

            purchaseJson.put("purchaseData", _ownedPrd.getPurchaseData());

            // The signature is computed over every key added so far and the same timestamp value,
            // and it is added last so that it is not part of its own input.
            purchaseJson.put("signature", LanguageUtils.sign(purchaseJson, timestamp));
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed, and purchaseJson keeps the keys added
            // before the failure.
            e.printStackTrace();
        }
    }
}
