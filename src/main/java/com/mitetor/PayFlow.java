/*
 * Runs the self-hosted payment path. startPay saves the order, role and listener, then
 * queryProducts posts the product ID on a background thread and hands the response back through
 * handler (code 6) to handleProducts. handleProducts builds ULUProduct objects and records price
 * and currency. On query success, createOrder builds a signed order request and requestOrderId
 * posts it on an AsyncTask: a SUCCESS status stores orderId and ends in onPaySuccess, anything
 * else in onPayFail. checkOrder posts separately and retries through the handler. All of this
 * state lives in the one instance from getInstance, and init must run first because dialog and
 * activity are used on almost every path.
 */
package com.mitetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.Bean.ULURole;
import com.mitetor.uluinterface.AdIdCallback;
import com.mitetor.uluinterface.InitListener;
import com.mitetor.uluinterface.PayCallback;
import com.mitetor.uluinterface.StepListener;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.uluinterface.ULUcheckOrderListenter;
import com.mitetor.utils.AdvertisingIdStore;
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
 * 支付参数的存储以及支付情形的处理
 */
public class PayFlow {
    /**
     * Single shared instance, created lazily by getInstance; the private constructor keeps other
     * code from making more.
     */
    private static PayFlow instance;

    protected String label = "";

    /**
     * Last "code" read by handleProducts; 0 means success, and a response without "code" is read
     * as -4, so it counts as failure.
     */
    private int resultCode;

    protected String errorMessage;
    protected StepListener currentStep;
    protected ULUGetProductListener productListener;
    protected InitListener initListener;
    protected PayCallback callback;

    protected boolean ready;
    protected List<ULUProduct> products;

    /**
     * Taken once in createOrder and used both as the "timestamp" field and as the input to
     * LanguageUtils.sign, so the request and its signature share the same value.
     */
    private long orderTimestamp;

    protected ULUPayListenter payListener;
    protected ULUcheckOrderListenter checkOrderListener;

    protected LoadingDialog dialog;

    protected Activity activity;

    /**
     * Price copied from the parsed products; createOrder sends it as payAmount, so a product query
     * must finish before an order is built.
     */
    protected BigDecimal payAmount;


    protected String cachedText;
    protected String encryptKey;
    /**
     * Set only when requestOrderId gets status SUCCESS; onPayFail and onPaySuccess pass whatever
     * value it holds to the listener.
     */
    protected String orderId;

    protected ULURole role;
    /**
     * Set by startPay; onPayFail, onPaySuccess, createOrder and queryCurrentProduct all read it,
     * so it must be set before any of them runs.
     */
    protected ULUOrder order;
    /**
     * Rebuilt from scratch on each successful product response, in the order the server listed the
     * products.
     */
    protected List<String> storeProductIds;

    /**
     * Currency copied from the parsed products alongside payAmount and sent with it in
     * createOrder.
     */
    protected String payCurrency;

    /**
     * Count of empty checkOrder responses in a row; it allows up to 4 retries and goes back to 0
     * on success or once the retries run out.
     */
    protected int retryCount = 0;

    protected JSONObject requestJson;
    /**
     * When HAS_ORDER, consumeStep or a failed checkOrder tells checkOrderListener once and then
     * moves back to CHECK_END, so the listener is never called twice for one check.
     */
    protected CheckState checkState = CheckState.CHECK_END;

    protected final String logTag = getClass ( ).getSimpleName();

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * PayFlow. Codes: 5 shows loading, 6 delivers a product query result, -2 resends its params
     * (msg.obj) as an order check.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler ( ) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage ( msg );
            switch (msg.what) {
                case 5: // show loading
                    // Needs init to have set dialog before queryProducts sends code 5.
                    dialog.show ( );
                    break;
                case 6: // product query result
                    dialog.dismiss ( );
                    // handleProducts runs on this handler's thread, so every productListener
                    // callback is delivered there too.
                    handleProducts ( msg );
                    break;
                case -2: // retry order check
                    // Each retry runs a fresh checkOrder with the same request body, so retryCount
                    // carries over between attempts.
                    checkOrder ( (String) msg.obj );
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Re-queries the current order's product when a step completes; through productQueryListener
     * this goes on to create an order.
     */
    protected StepListener queryStep = new StepListener ( ) {

        @Override
        public void onComplete() {
            queryCurrentProduct ( );
        }
    };
    /**
     * Closes the loading dialog on success or failure; a cancel leaves it showing.
     */
    protected PayCallback dismissCallback = new PayCallback ( ) {
        @Override
        public void onSuccess() {
            dialog.dismiss ( );
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(String errorMsg) {
            dialog.dismiss ( );
        }


    };
    /**
     * On completion it closes the dialog and, only while a check is pending, reports success once
     * to checkOrderListener.
     */
    protected StepListener consumeStep = new StepListener ( ) {
        @Override
        public void onComplete() {
            //consume
            dialog.dismiss ( );
            if (checkState == CheckState.HAS_ORDER) {
                checkState = CheckState.CHECK_END;
                checkOrderListener.onCheckOrderSuccess ( true );
            }

            Logger.getInstance ( ).info ( logTag, "init Consumption successful." );
        }
    };

    /**
     * A success starts a fresh product query for the current order; a failure goes straight to the
     * pay listener through onPayFail.
     */
    protected PayCallback productCallback = new PayCallback ( ) {

        @Override
        public void onSuccess() {
            queryCurrentProduct ( );
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFail(String errorMsg) {
            onPayFail ( errorMsg );
        }
    };

    /**
     * Ends the flow through onPaySuccess, which needs payListener and order set by startPay.
     */
    protected StepListener createOrderStep = new StepListener ( ) {


        @Override
        public void onComplete() {
            onPaySuccess ( );
        }
    };

    /**
     * Turns a successful product query into createOrder, so queryCurrentProduct leads on into
     * placing an order.
     */
    protected ULUGetProductListener productQueryListener = new ULUGetProductListener ( ) {

        @Override
        public void onQuerySuccess(List<ULUProduct> productList) {
            createOrder ( );
        }

        @Override
        public void onQueryFail(final String errorMsg) {
            onPayFail ( errorMsg );
        }
    };

    private PayFlow() {

    }

    protected void setDefaultCallback() {
        callback = dismissCallback;
    }

    protected void setConsumeCallback() {
        currentStep = consumeStep;
    }

    protected void setOrderCallback() {
        callback = productCallback;
    }

    protected void setCreateOrderStep() {
        currentStep = createOrderStep;
    }

    protected void setQueryStep() {
        currentStep = queryStep;
    }

    /**
     * Called from the InitListener's onSuccess; it installs the dialog-closing callback and the
     * consume step.
     */
    protected void setupListeners() {
        setDefaultCallback ( );
        setConsumeCallback ( );
    }

    /**
     * Saves the activity and dialog that later UI, resource and network-result code all use, so it
     * must run before any pay or query call. The InitListener built here only logs and installs
     * the defaults when someone calls its onSuccess.
     */
    protected void init(Activity activity, LoadingDialog dialog) {
        this.dialog = dialog;
        this.activity = activity;
        initListener = new InitListener ( ) {


            @Override
            public void onSuccess() {
                Logger.getInstance ( ).info ( logTag, "pay int success" );
                setupListeners ( );
            }

            @Override
            public void onFail(String errorMsg) {
                Logger.getInstance ( ).info ( logTag, "pay int Fail" );
            }
        };

    }

    /**
     * 通过绑定的广告ID服务读取广告ID
     */
    class AdIdConnection implements ServiceConnection {

        /**
         * Receives either the ID read from the service or the failure message.
         */
        private AdIdCallback callback;

        public AdIdConnection(AdIdCallback callback) {
            this.callback = callback;
        }

        /**
         * Raw Binder call to the advertising ID service: write the interface token, run
         * transaction 1, check the reply's exception status, then read the ID string. A failed
         * call or an error in the reply reports failure instead.
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            Logger.getInstance ( ).info ( AdIdConnection.class.getSimpleName ( ), "onServiceConnected" );
            // Both parcels come from the shared pool and are recycled in the finally block, on the
            // early-return path as well.
            Parcel data = Parcel.obtain ( );
            Parcel reply = Parcel.obtain ( );
            try {
                data.writeInterfaceToken ( "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService" );
                try {
                    iBinder.transact ( 1, data, reply, 0 );
                    reply.readException ( );
                } catch (RemoteException | RuntimeException e) {
                    e.printStackTrace ( );
                    callback.onGetFail ( e.getMessage ( ) );
                    // Returning here skips reading the reply, and the finally block still recycles
                    // both parcels.
                    return;
                }
                String id = reply.readString ( );
                // The ID is stored before the callback fires, so code that reads the store from
                // inside onGetSuccess already sees it.
                AdvertisingIdStore.setAdvertisingId ( id );
                callback.onGetSuccess ( id );
            } finally {
                reply.recycle ( );
                data.recycle ( );
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void checkOrder(final String params) {
        new AsyncTask ( ) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute ( );
                dialog.show ( );
            }

            @Override
            protected void onPostExecute(Object s) {
                handleResult ( (String) s );
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return postRequest ( (String[]) objects );
            }

            protected String postRequest(String... urls) {
                return HttpUtils.post ( urls[0], Constants.checkOrderUrl, false );
            }

            protected void handleResult(String result) {
                super.onPostExecute ( result );
                if (TextUtils.isEmpty ( result )) {

                    if (retryCount < 4) {
                        retryCount += 1;
                        Logger.getInstance ( ).info ( logTag, "count==" + retryCount );
                        handler.sendMessageDelayed ( handler.obtainMessage ( -2, params ), 5000 );
                    } else {
                        retryCount = 0;
                        dialog.dismiss ( );
                        onPayFail ( activity.getResources ( ).getString ( ResourceUtil.getStringId ( "ulu_no_network" ) ) );
                    }

                } else {


                    try {
                        JSONObject response = new JSONObject ( result );
                        // Defaulting to -4 makes a response without "code" fall into the failure
                        // branch.
                        int code = JsonUtils.getInt ( response, "code", -4 );
                        if (code == 0) {
                            dialog.dismiss ( );
                            // A success clears the retry count so the next check starts again from
                            // zero.
                            if (retryCount > 0) {
                                retryCount = 0;
                            }
                        } else {
                            // The check listener hears the failure only while a check is pending;
                            // the pay listener is told in every case through onPayFail.
                            if (checkState == CheckState.HAS_ORDER) {
                                checkState = CheckState.CHECK_END;
                                checkOrderListener.onCheckOrderFail ( AppInfoUtils.getErrorMessage ( code, activity ) );
                            }

                            onPayFail ( AppInfoUtils.getErrorMessage ( code, activity ) );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace ( );
                        // A body that isn't valid JSON is reported with the error text for code 0.
                        onPayFail ( AppInfoUtils.getErrorMessage ( 0, activity ) );
                    }
                }
            }
        }.execute ( new String[]{params} );
    }

    /**
     * Builds the order body from role, order and the payAmount and payCurrency left by the last
     * product query, so role and order must be non-null. The signature is computed before the
     * "signature" key is added, so that key is not part of the signed fields. A JSONException here
     * is only printed and nothing is sent.
     */
    protected void createOrder() {
        setCreateOrderStep ( );
        Logger.getInstance ( ).info ( getClass ( ).getSimpleName ( ), "initCreateOrderParam==" );
        JSONObject jsonObject = new JSONObject ( );
        String sign;
        try {
            jsonObject.put ( "gameId", AppInfoUtils.getGameId ( ) );
            orderTimestamp = System.currentTimeMillis ( );
            jsonObject.put ( "timestamp", orderTimestamp );
            jsonObject.put ( "uid", AppInfoUtils.getUid());
            jsonObject.put ( "roleId", role.getRoleId ( ) );
            jsonObject.put ( "roleName", role.getRoleName ( ) );
            jsonObject.put ( "gameVersion", AppInfoUtils.getVersionName ( activity, false ) );
            jsonObject.put ( "serverId", role.getServerId ( ) );
            jsonObject.put ( "serverName", role.getServerName ( ) );
            jsonObject.put ( "extraData", order.getExtraData ( ) );
            jsonObject.put ( "uluProductId", order.getUluProductId ( ) );
            jsonObject.put ( "payAmount", payAmount );
            jsonObject.put ( "payCurrency", payCurrency );
            jsonObject.put ( "quantity", 1 );
            sign = LanguageUtils.sign ( jsonObject, orderTimestamp );
            jsonObject.put ( "signature", sign );


            requestOrderId ( jsonObject.toString ( ) );

        } catch (JSONException e) {
            e.printStackTrace ( );
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void requestOrderId(final String params) {
        Logger.getInstance ( ).info ( getClass ( ).getSimpleName ( ), "creatULUOrderId==" );
        new AsyncTask ( ) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute ( );
                dialog.show ( );
            }

            @Override
            protected void onPostExecute(Object s) {
                handleResult ( (String) s );
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return postRequest ( (String[]) objects );
            }

            protected String postRequest(String... urls) {
                return HttpUtils.post ( urls[0], Constants.createOrderUrl, false );
            }

            protected void handleResult(String result) {
                super.onPostExecute ( result );
                dialog.dismiss ( );
                if (TextUtils.isEmpty ( result )) {
                    onPayFail ( activity.getResources ( ).getString ( ResourceUtil.getStringId ( "ulu_no_network" ) ) );
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject ( result );
                        // The default here is 0, so a response without "code" is treated as
                        // success and then depends on "data"; if "data" is missing, getJSONObject
                        // throws and the catch reports failure.
                        int code = JsonUtils.getInt ( jsonObject, "code", 0 );
                        if (code == 0) {
                            JSONObject jsonObjData = jsonObject.getJSONObject ( "data" );
                            String orderStatus = JsonUtils.getString ( jsonObjData, "orderStatus", "" );
                            // Only orderStatus "SUCCESS" stores orderId and reports success; any
                            // other status fails with the message for code 0.
                            if (orderStatus.equals ( "SUCCESS" )) {
                                orderId = JsonUtils.getString ( jsonObjData, "orderId", "" );
                                onPaySuccess ( );
                            } else {
                                onPayFail ( AppInfoUtils.getErrorMessage ( code, activity ) );
                            }
                        } else {
                            onPayFail ( AppInfoUtils.getErrorMessage ( code, activity ) );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace ( );
                        onPayFail ( AppInfoUtils.getErrorMessage ( 0, activity ) );
                    }
                }
            }
        }.execute ( new String[]{params} );
    }

    /**
     * The listener is kept in a field because handleProducts reaches it later on the handler
     * thread. Code 5 shows the loading dialog before the request starts. The body takes the form
     * {"gameId":…, "uluProductIds":[{"id":…}, …]}, one object per ID in list order. The raw
     * response comes back as message 6, even when it is empty.
     */
    public void queryProducts(final List<String> productIds, final ULUGetProductListener productListener) {
        this.productListener = productListener;
        handler.sendEmptyMessage ( 5 );
        Runnable runnable = new Runnable ( ) {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject ( );
                try {
                    jsonObject.put ( "gameId", AppInfoUtils.getGameId ( ) );
                    JSONArray idsArray = new JSONArray ( );
                    for (String productId : productIds) {
                        JSONObject idObj = new JSONObject ( );
                        idObj.put ( "id", productId );
                        idsArray.put ( idObj );
                    }
                    jsonObject.put ( "uluProductIds", idsArray );
                    String res = HttpUtils.post ( jsonObject.toString ( ), Constants.productListUrl, false );
                    Message msg = Message.obtain ( );
                    msg.what = 6;
                    msg.obj = res;
                    handler.sendMessage ( msg );
                } catch (JSONException e) {
                    e.printStackTrace ( );
                }
            }
        };
        new Thread ( runnable ).start ( );
    }

    /**
     * Parses the product list response on the handler thread and replaces products on every call,
     * including failures.
     */
    protected void handleProducts(Message msg) {
        String result = (String) msg.obj;
        try {
            if (TextUtils.isEmpty ( result )) {
                // An empty response goes to the pay listener through onPayFail, not to
                // productListener.
                onPayFail ( activity.getResources ( ).getString ( ResourceUtil.getStringId ( "ulu_no_network" ) ) );
            } else {
                JSONObject jsonObject = new JSONObject ( result );
                products = new ArrayList<> ( );
                resultCode = JsonUtils.getInt ( jsonObject, "code", -4 );
                if (resultCode == 0) {
                    JSONArray data = jsonObject.getJSONArray ( "data" );
                    storeProductIds = new ArrayList<> ( );
                    for (int i = 0; i < data.length ( ); i++) {
                        JSONObject object = data.getJSONObject ( i );
                        ULUProduct product = new ULUProduct ( );
                        String storeProductId = JsonUtils.getString ( object, "storeProductId", "" );
                        product.setStoreProductId ( storeProductId );
                        storeProductIds.add ( storeProductId );
                        product.setUluProductId ( JsonUtils.getString ( object, "productCode", "" ) );
                        product.setUluProductName ( JsonUtils.getString ( object, "productName", "" ) );
                        product.setUluStoreTier ( JsonUtils.getString ( object, "storeTier", "" ) );
                        // price is parsed as a BigDecimal from its string; a missing or
                        // non-numeric price throws NumberFormatException, and the catch below
                        // reports it as a query failure.
                        BigDecimal payMount = new BigDecimal ( JsonUtils.getString ( object, "price", "" ) );
                        product.setPayAmount ( payMount );
                        product.setPayCurrency ( JsonUtils.getString ( object, "currency", "" ) );
                        String mark = JsonUtils.getString ( object, "mark", "" );
                        // The display price is mark followed by the raw price text, e.g. mark "$"
                        // and price "0.99" give "$0.99".
                        product.setDisplayPrice ( mark + JsonUtils.getString ( object, "price", "" ) );

                        // Overwritten on every pass, so with several products the last one in the
                        // array sets the amount and currency that createOrder sends.
                        payAmount = product.getPayAmount ( );
                        payCurrency = product.getPayCurrency ( );
                        products.add ( product );
                    }
                    productListener.onQuerySuccess ( products );
                } else {
                    productListener.onQueryFail (AppInfoUtils.getErrorMessage (resultCode,activity));
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace ( );
            productListener.onQueryFail ( AppInfoUtils.getErrorMessage ( 0, activity ) );
        }
    }

    /**
     * Queries only the current order's product and hands the result to productQueryListener, which
     * creates the order on success.
     */
    protected void queryCurrentProduct() {
        List<String> list = new ArrayList<> ( );
        list.add ( order.getUluProductId ( ) );
        queryProducts ( list, productQueryListener );
    }

    /**
     * Lazy creation without locking; the first caller creates the shared instance.
     */
    public static PayFlow getInstance() {

        if (instance == null) {
            instance = new PayFlow ( );
        }
        return instance;
    }

    /**
     * Saves the order, role and listener for the later steps. Both extraData and the product ID
     * must be non-empty; otherwise a toast is shown and no listener is called. A successful query
     * goes on to createOrder.
     */
    protected void startPay(ULUOrder order, ULURole role, ULUPayListenter ULUListener) {

        Logger.getInstance ( ).info ( logTag, "pay  id ==" + order.getUluProductId ( ) );
        this.order = order;
        this.role = role;
        this.payListener = ULUListener;


        if (!TextUtils.isEmpty ( order.getExtraData ( ) ) && !TextUtils.isEmpty ( order.getUluProductId ( ) )) {
            final List<String> productIds = new ArrayList<> ( );
            productIds.add ( order.getUluProductId ( ) );
            queryProducts ( productIds, new ULUGetProductListener ( ) {
                @Override
                public void onQuerySuccess(List<ULUProduct> productList) {
                    createOrder ( );
                }

                @Override
                public void onQueryFail(String errorMsg) {
                    onPayFail ( errorMsg );
                }
            } );
        } else {
            Toast.makeText ( activity, activity.getResources ( ).getString ( ResourceUtil.getStringId ( "ulu_order_error" ) ), Toast.LENGTH_SHORT ).show ( );
        }


    }

    /**
     * The self-hosted path has no pending order to look up, so it reports false at once without a
     * network call.
     */
    protected void reportCheckOrderEmpty(ULUcheckOrderListenter setAccountListener) {
        setAccountListener.onCheckOrderSuccess ( false );
    }


    /**
     * A cancel is reported to the listener as a failure carrying the cancelled text.
     */
    protected void onPayCancelled() {
        errorMessage = activity.getResources ( ).getString ( ResourceUtil.getStringId ( "ulu_pay_cancelled" ) );
        Logger.getInstance ( ).warn ( logTag, "ulu_pay_cancelled " );
        onPayFail ( errorMessage );
    }

    /**
     * Always closes the dialog first; without a pay listener (e.g. before startPay) it stops
     * there, and otherwise order must be set for extraData.
     */
    protected void onPayFail(String errorMessage) {
        dialog.dismiss ( );
        if (payListener == null) {
            return;
        }
        payListener.onPayFail ( orderId, errorMessage, order.getExtraData ( ) );
    }


    /**
     * Expects payListener and order to have been set by startPay.
     */
    protected void onPaySuccess() {
        dialog.dismiss ( );
        payListener.onPaySuccess ( orderId, order.getExtraData ( ) );

    }


}
