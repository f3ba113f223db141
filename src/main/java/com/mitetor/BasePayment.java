/*
 * Runs one in-app pay from the game's request to its result: store work is left to the subclass,
 * server calls go through post, and every answer is handled on the main thread. startPay fetches
 * the ULU product list, queryProductDetails merges in the store price, and that price goes into
 * createOrder. The new order id becomes itemType before queryOwnedProducts looks for a leftover
 * purchase. orderChecker sends the store's answer on to reportPurchase and verifyPurchase, then to
 * consumePurchase, and progressDialog either buys after a settled leftover or reports success.
 * checkOrder reuses the owned-purchase, verify and consume steps, steered by checkState instead of
 * the paying flags, and initialize must run before either entry point.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.Bean.ULURole;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.uluinterface.ULUcheckOrderListenter;
import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.Constants;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.LanguageUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtil;
import com.mitetor.view.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay flow shared by the store handlers (Google Play, ONE store, Samsung). A pay runs: ULU product
 * list, store prices, ULU order, check for a purchase left over from an earlier pay, store
 * purchase, verify on the ULU server, consume at the store, then the pay listener. The subclass
 * talks to its store and answers through orderChecker, progressDialog and queryListener, on the
 * main thread.
 */
public abstract class BasePayment {

    /**
     * Answers of queryOwnedProducts.
     */
    public interface OrderChecker {
        /**
         * Called once hasPurchase and purchaseJson hold the first purchase the store still owns.
         */
        void onOrderFound();

        /**
         * Called when the store holds no purchase to settle.
         */
        void onNoOrder();

        void onCheckFail(String message);
    }

    /**
     * Told by the store handler that the verified purchase is consumed.
     */
    public interface ConsumeProgress {
        /**
         * Called only after the store accepted the consume of the purchase just verified.
         */
        void onConsumed();
    }

    /**
     * Receives the raw server reply on the main thread; every caller treats an empty or null reply
     * as a network failure.
     */
    private interface Answer {
        void onAnswer(String result);
    }

    /**
     * The subclass's simple name, so log lines show which store handler wrote them.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Bound to the main looper, so post hands replies to the thread where the dialog, the flags
     * and the listeners are touched without locks.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected Activity hostActivity;
    protected LoadingDialog loadingDialog;
    /**
     * Set only by the listener overload of initialize; the store handler reports to it whether its
     * connection came up.
     */
    protected ULUListener errorReporter;

    /**
     * Starts at CHECK_END; checkOrder moves it to START_CHECK and the store handler to HAS_ORDER,
     * and while it is HAS_ORDER the verify and consume outcomes go to checkOrderListener instead
     * of payListener.
     */
    protected CheckState checkState = CheckState.CHECK_END;
    /**
     * Set by the store handler together with purchaseJson; cleared once that purchase is consumed,
     * so reportPurchase does not verify it twice.
     */
    protected boolean hasPurchase;
    protected ULUcheckOrderListenter checkOrderListener;
    /**
     * Signed body for verifyPurchase, built by the store handler from the purchase being settled.
     */
    protected JSONObject purchaseJson;

    /**
     * Replaced by each startPay or queryProducts call; the product list and store price answers go
     * to whichever listener is current when they arrive.
     */
    protected ULUGetProductListener queryListener;
    /**
     * Rebuilt by handleProducts; the store handler updates prices in these same objects before
     * passing the list on.
     */
    protected List<ULUProduct> products = new ArrayList<>();
    /** Store product ids of the products in the last ULU product list. */
    protected List<String> productIds = new ArrayList<>();
    protected String productName;
    /**
     * Price sent with the ULU order: first taken from the ULU list, then overwritten by the pay's
     * query listener with the store's price.
     */
    protected BigDecimal payAmount;
    protected String payCurrency;
    /** Passed to the store with the purchase: the ULU order id of the current pay. */
    protected String itemType;
    /**
     * Both filled by setPaymentMode during initialize.
     */
    protected String paymentMode;
    protected String paymentCode;

    /**
     * The game's order for the current pay; its extraData goes back in every pay result.
     */
    protected ULUOrder order;
    protected ULURole role;
    protected ULUPayListenter payListener;
    /**
     * ULU order id from createOrder; null until then, so a failure before the order exists reports
     * a null id.
     */
    protected String orderId;
    /** True from the start of a pay until its result is reported. */
    protected boolean paying;
    /** True while the store lists owned purchases for the pay, before buying. */
    protected boolean checkingForPay;
    /** True while a purchase left from an earlier pay is verified and consumed before buying. */
    protected boolean settlingLeftover;

    /**
     * Turns the store's owned-purchase answer into the next step. checkingForPay tells a pay's
     * pre-purchase check apart from checkOrder, so only the former can go on to buying or fail the
     * pay.
     */
    protected OrderChecker orderChecker = new OrderChecker() {
        @Override
        public void onOrderFound() {
            // Copied before it is cleared: a purchase found by the pay's own check is a leftover
            // to settle first, while one found by checkOrder is not.
            settlingLeftover = checkingForPay;
            checkingForPay = false;
            reportPurchase();
        }

        @Override
        public void onNoOrder() {
            // Nothing owned, so the pay can buy straight away.
            if (checkingForPay) {
                checkingForPay = false;
                startPurchase();
            } else {
                // A checkOrder found nothing; the store handler has already told its listener.
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onCheckFail(String message) {
            // Only a pay's own check becomes a pay failure; the store handler reports a checkOrder
            // failure itself.
            loadingDialog.dismiss();
            if (checkingForPay) {
                checkingForPay = false;
                onPurchaseFail(message);
            }
        }
    };

    /**
     * Picks what follows a successful consume, in order: finish a checkOrder, buy after a settled
     * leftover, else report the pay's success.
     */
    protected ConsumeProgress progressDialog = new ConsumeProgress() {
        @Override
        public void onConsumed() {
            // Checked first, so a checkOrder consume never reaches payListener even while a pay is
            // running.
            if (checkState == CheckState.HAS_ORDER) {
                loadingDialog.dismiss();
                checkState = CheckState.CHECK_END;
                checkOrderListener.onCheckOrderSuccess(true);
            } else if (settlingLeftover) {
                // The leftover is settled; now buy what this pay is for.
                settlingLeftover = false;
                startPurchase();
            } else if (paying) {
                loadingDialog.dismiss();
                // Cleared before the listener runs, so a later failure or consume cannot report
                // this pay a second time.
                paying = false;
                payListener.onPaySuccess(orderId, order.getExtraData());
            }
        }
    };

    protected BasePayment() {
    }

    /**
     * Must be forwarded from the host activity, so the store's purchase screen can deliver its
     * result.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Verifies purchaseJson when hasPurchase, else tells orderChecker there is no order. */
    public void reportPurchase() {
        if (hasPurchase) {
            verifyPurchase(purchaseJson.toString());
        } else {
            orderChecker.onNoOrder();
        }
    }

    /** Opens the store purchase for productIds.get(0), passing itemType. */
    public abstract void startPurchase();

    /**
     * Consumes the purchase just verified. On success the handler clears hasPurchase and calls
     * progressDialog.onConsumed; on failure it reports to checkOrderListener during a check, else
     * to onPurchaseFail.
     */
    public abstract void consumePurchase();

    /**
     * Lists purchases the store still holds and answers through orderChecker; while checkState is
     * START_CHECK the store handler also answers checkOrderListener.
     */
    public abstract void queryOwnedProducts();

    /**
     * Sets paymentMode and paymentCode; called from initialize, before the subclass builds its
     * store client.
     */
    public abstract void setPaymentMode();

    public abstract void disconnect();

    /** Asks the store for the prices of productIds; the answer goes to queryListener. */
    public abstract void queryProductDetails();

    /**
     * Keeps the activity and the dialog. No store client is touched here: subclasses create theirs
     * after this call.
     */
    public void initialize(Activity activity, LoadingDialog _loadingDialog) {
        hostActivity = activity;
        loadingDialog = _loadingDialog;
        setPaymentMode();
    }

    /**
     * The listener is stored first, because the subclass override reached through the other
     * overload reports its connection result to errorReporter.
     */
    public void initialize(Activity activity, ULUListener listener) {
        errorReporter = listener;
        initialize(activity, new LoadingDialog(activity));
    }

    /**
     * Both extraData and the product id must be non-empty. Otherwise only a toast is shown and no
     * pay listener is called.
     */
    public void startPay(final ULUOrder order, ULURole role, ULUPayListenter listener) {
        // Stored before moving to the UI thread; every later callback of this pay reads these
        // fields.
        this.order = order;
        this.role = role;
        this.payListener = listener;
        // All pay steps run on the main thread, which is where the flags are read and written.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(order.getExtraData()) || TextUtils.isEmpty(order.getUluProductId())) {
                    Toast.makeText(hostActivity, text("ulu_order_error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Logger.getInstance().info(tag, "pay id ==" + order.getUluProductId());
                // Every flag and id left by an earlier pay is reset, so it cannot steer this one.
                paying = true;
                checkingForPay = false;
                settlingLeftover = false;
                orderId = null;
                itemType = null;
                queryListener = new ULUGetProductListener() {
                    @Override
                    public void onQuerySuccess(List<ULUProduct> productList) {
                        // The order is for the price the store charges (the one product of this pay).
                        payAmount = productList.get(0).getPayAmount();
                        payCurrency = productList.get(0).getPayCurrency();
                        createOrder();
                    }

                    @Override
                    public void onQueryFail(String errorMsg) {
                        // Fails before any order exists, so the pay result carries a null orderId.
                        onPurchaseFail(errorMsg);
                    }
                };
                // A one-element list, so a pay reuses the general product query.
                List<String> ids = new ArrayList<>();
                ids.add(order.getUluProductId());
                requestProducts(ids);
            }
        });
    }

    /**
     * Settles a purchase the store still holds, outside any pay. The listener gets true when one
     * was verified and consumed, false when none was found, or a failure message.
     */
    public void checkOrder(ULUcheckOrderListenter listener) {
        checkOrderListener = listener;
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before queryOwnedProducts, because the store handler reports to
                // checkOrderListener only in START_CHECK.
                checkState = CheckState.START_CHECK;
                queryOwnedProducts();
            }
        });
    }

    /**
     * ULU products with the store's prices merged in.
     */
    public void queryProducts(final List<String> uluProductIds, final ULUGetProductListener listener) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the dialog that requestProducts showed before passing the answer on.
                queryListener = new ULUGetProductListener() {
                    @Override
                    public void onQuerySuccess(List<ULUProduct> productList) {
                        loadingDialog.dismiss();
                        listener.onQuerySuccess(productList);
                    }

                    @Override
                    public void onQueryFail(String errorMsg) {
                        loadingDialog.dismiss();
                        listener.onQueryFail(errorMsg);
                    }
                };
                requestProducts(uluProductIds);
            }
        });
    }

    /**
     * A cancel is reported as a pay failure carrying the cancelled message.
     */
    protected void onPurchaseCanceled() {
        Logger.getInstance().warn(tag, "ulu_pay_cancelled");
        onPurchaseFail(text("ulu_pay_cancelled"));
    }

    /**
     * Ends a pay with a failure and also ends any leftover settling. When no pay is running it
     * returns quietly, so checkOrder failures and repeated failures never reach payListener.
     */
    protected void onPurchaseFail(String message) {
        loadingDialog.dismiss();
        settlingLeftover = false;
        if (!paying || payListener == null) {
            return;
        }
        paying = false;
        payListener.onPayFail(orderId, message, order.getExtraData());
    }

    /**
     * Sends the store purchase (signed) to the ULU server, plus the ULU order id as "uluOrderId"
     * for the purchase this pay made; a leftover purchase names its own order in the store's
     * payload. Accepted: consume it. Refused: the check or the pay fails.
     */
    protected void verifyPurchase(String json) {
        // Left up if already showing, so the dialog stays through the whole verification.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject body;
        try {
            body = new JSONObject(json);
            // Example: a pay whose pre-check finds an old purchase has settlingLeftover true, so
            // the old purchase is sent without uluOrderId. After it is consumed, startPurchase
            // buys the new one, and that verify carries orderId.
            if (paying && !settlingLeftover && checkState != CheckState.HAS_ORDER) {
                body.put("uluOrderId", orderId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            verifyFail(AppInfoUtils.getErrorMessage(0, hostActivity));
            return;
        }
        post(body.toString(), Constants.verifyUrl, new Answer() {
            @Override
            public void onAnswer(String result) {
                if (TextUtils.isEmpty(result)) {
                    verifyFail(text("ulu_no_network"));
                    return;
                }
                // If the reply is not JSON, code stays 0 while accepted stays false, so the
                // failure uses the message for code 0.
                int code = 0;
                boolean accepted = false;
                try {
                    code = JsonUtils.getInt(new JSONObject(result), "code", -4);
                    accepted = code == 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only code 0 is accepted; a reply without a code field counts as refused.
                if (accepted) {
                    consumePurchase();
                } else {
                    verifyFail(AppInfoUtils.getErrorMessage(code, hostActivity));
                }
            }
        });
    }

    /**
     * During a checkOrder the failure goes to checkOrderListener and ends the check; otherwise it
     * goes to onPurchaseFail, which ignores it when no pay is running.
     */
    private void verifyFail(String message) {
        if (checkState == CheckState.HAS_ORDER) {
            loadingDialog.dismiss();
            checkState = CheckState.CHECK_END;
            checkOrderListener.onCheckOrderFail(message);
        } else {
            onPurchaseFail(message);
        }
    }

    /**
     * Posts the ULU product list request; the answer fills products, productIds, payAmount and
     * payCurrency, then the store is asked for its prices.
     */
    private void requestProducts(List<String> uluProductIds) {
        // The dialog stays up through the store price query; queryProducts' listener or the pay's
        // later steps close it.
        loadingDialog.show();
        JSONObject body = new JSONObject();
        try {
            body.put("gameId", AppInfoUtils.getGameId());
            JSONArray idsArray = new JSONArray();
            for (String productId : uluProductIds) {
                JSONObject idObj = new JSONObject();
                idObj.put("id", productId);
                idsArray.put(idObj);
            }
            body.put("uluProductIds", idsArray);
        } catch (JSONException e) {
            e.printStackTrace();
            // A local build failure is reported at once, without any request being sent.
            queryListener.onQueryFail(AppInfoUtils.getErrorMessage(0, hostActivity));
            return;
        }
        post(body.toString(), Constants.productListUrl, new Answer() {
            @Override
            public void onAnswer(String result) {
                // The answer is handled on the main thread, as post guarantees.
                handleProducts(result);
            }
        });
    }

    private void handleProducts(String result) {
        if (TextUtils.isEmpty(result)) {
            queryListener.onQueryFail(text("ulu_no_network"));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = JsonUtils.getInt(jsonObject, "code", -4);
            if (code != 0) {
                queryListener.onQueryFail(AppInfoUtils.getErrorMessage(code, hostActivity));
                return;
            }
            // A missing data array throws and fails the query; an empty array leaves empty lists,
            // and the store is still asked.
            JSONArray data = jsonObject.getJSONArray("data");
            products = new ArrayList<>();
            productIds = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                ULUProduct product = new ULUProduct();
                String storeProductId = JsonUtils.getString(object, "storeProductId", "");
                product.setStoreProductId(storeProductId);
                productIds.add(storeProductId);
                product.setUluProductId(JsonUtils.getString(object, "productCode", ""));
                product.setUluProductName(JsonUtils.getString(object, "productName", ""));
                product.setUluStoreTier(JsonUtils.getString(object, "storeTier", ""));
                // A missing or non-numeric price throws NumberFormatException, caught below, so
                // one bad entry fails the whole list.
                product.setPayAmount(new BigDecimal(JsonUtils.getString(object, "price", "")));
                product.setPayCurrency(JsonUtils.getString(object, "currency", ""));
                // Text for display: the mark followed by the price, for example mark "$" and price
                // "0.99" give "$0.99"; the store handler may replace it.
                product.setDisplayPrice(JsonUtils.getString(object, "mark", "") + JsonUtils.getString(object, "price", ""));
                // A pay asks for one product, so these end up holding that product's values.
                payAmount = product.getPayAmount();
                payCurrency = product.getPayCurrency();
                products.add(product);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            queryListener.onQueryFail(AppInfoUtils.getErrorMessage(0, hostActivity));
            return;
        }
        // Called only after parsing succeeds, because queryProductDetails reads productIds and
        // updates products.
        queryProductDetails();
    }

    /**
     * Creates the ULU order (same body and signature as PayFlow.createOrder), then looks for a
     * purchase left over from an earlier pay.
     */
    private void createOrder() {
        JSONObject body = new JSONObject();
        try {
            body.put("gameId", AppInfoUtils.getGameId());
            // The same timestamp is sent in the body and passed to sign.
            long timestamp = System.currentTimeMillis();
            body.put("timestamp", timestamp);
            body.put("uid", AppInfoUtils.getUid());
            body.put("roleId", role.getRoleId());
            body.put("roleName", role.getRoleName());
            body.put("gameVersion", AppInfoUtils.getVersionName(hostActivity, false));
            body.put("serverId", role.getServerId());
            body.put("serverName", role.getServerName());
            body.put("extraData", order.getExtraData());
            body.put("uluProductId", order.getUluProductId());
            // These hold the store price that the pay's query listener set just before
            // createOrder.
            body.put("payAmount", payAmount);
            body.put("payCurrency", payCurrency);
            body.put("quantity", 1);
            // Signed last, over every field above.
            body.put("signature", LanguageUtils.sign(body, timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
            onPurchaseFail(AppInfoUtils.getErrorMessage(0, hostActivity));
            return;
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        post(body.toString(), Constants.createOrderUrl, new Answer() {
            @Override
            public void onAnswer(String result) {
                if (TextUtils.isEmpty(result)) {
                    onPurchaseFail(text("ulu_no_network"));
                    return;
                }
                int code;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    code = JsonUtils.getInt(jsonObject, "code", -4);
                    // Only a code 0 reply is searched for an order id; code 0 with an empty id
                    // falls through and fails with the message for code 0.
                    String id = code == 0 ? JsonUtils.getString(jsonObject.getJSONObject("data"), "orderId", "") : "";
                    if (!TextUtils.isEmpty(id)) {
                        orderId = id;
                        // The id is kept twice, orderId for results and verification and itemType
                        // for the store purchase. checkingForPay is set before the owned check, so
                        // orderChecker treats its answer as part of this pay.
                        itemType = id;
                        checkingForPay = true;
                        queryOwnedProducts();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or code 0 without a data object, fails with the
                    // message for code 0.
                    code = 0;
                }
                onPurchaseFail(AppInfoUtils.getErrorMessage(code, hostActivity));
            }
        });
    }

    /**
     * Posts on a worker thread; the answer (null on failure) comes back on the main thread.
     */
    private void post(final String body, final String url, final Answer answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // HttpUtils.post blocks, so it runs on this worker thread; the reply is posted
                // back through the main-thread handler.
                final String result = HttpUtils.post(body, url, false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(result);
                    }
                });
            }
        }).start();
    }

    private String text(String name) {
        // Looks up the string resource with this name through ResourceUtil and reads it from the
        // host activity.
        return hostActivity.getString(ResourceUtil.getStringId(name));
    }
}
