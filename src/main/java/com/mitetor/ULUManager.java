/*
 * Sends the public SDK calls to one payment backend chosen by the inherited storeType: 0 uses
 * PayFlow, 2 Google Play, 3 ONE store and 4 Samsung. init must come first because it creates the
 * backend that pay, checkOrder and getProductList use, and a storeType outside these values
 * matches no case, so those calls do nothing. pay saves the order, role and listener in inherited
 * fields before dispatching. Of the lifecycle hooks, only destroy does any work.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULURole;
import com.mitetor.googlepay.GooglePayHandler;
import com.mitetor.onestore.OneStoreHandler;
import com.mitetor.samsungpay.SamsungPayBilling;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.uluinterface.ULUcheckOrderListenter;
import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.Constants;
import com.mitetor.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * 用来管理支付流程以及支付参数,包含初始化，调起支付，查询订单，查询商品，SDK生命周期方法
 */
public class ULUManager extends BaseManager {
    private static ULUManager instance;
    private PayFlow payFlow;
    private GooglePayHandler googlePay;
    private OneStoreHandler oneStore;
    private SamsungPayBilling samsungPay;

    private ULUManager() {
    }

    /**
     * Lazily creates the single manager; the second check inside the lock means two threads racing
     * the first call still end up with one instance.
     */
    public static ULUManager getInstance() {
        if (instance == null) {
            synchronized (ULUManager.class) {
                if (instance == null) {
                    instance = new ULUManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化支付的基础参数
     *
     * @param activity        请传入支付发起的activity
     * @param uluGameKey      游戏的GameKey
     * @param uluInitListener 初始化监听器
     */
    @Override
    public void init(Activity activity, String uluGameKey, ULUListener uluInitListener) {
        // Must run before the switch, which reads storeType, currentActivity, loadingDialog and
        // ulListener; none of these is assigned in this class.
        super.init(activity, uluGameKey, uluInitListener);
        switch (storeType) {
            case 0:

                payFlow = PayFlow.getInstance();
                // PayFlow receives the activity and loading dialog but not ulListener.
                payFlow.init(currentActivity, loadingDialog);

                break;
            case 2: // Google Play
                googlePay = GooglePayHandler.getInstance();
                googlePay.initialize(currentActivity, ulListener);

                break;
            case 3: // ONE store
                // The ONE store key is read from a string resource into Constants before the
                // handler is initialized.
                Constants.oneStorePayKey = currentActivity.getString(ResourceUtil.getStringId("onestor_pay_key"));

                oneStore = OneStoreHandler.getInstance();
                oneStore.initialize(currentActivity, ulListener);
                break;
            case 4: { // Samsung
                samsungPay = SamsungPayBilling.getInstance();
                samsungPay.initialize(currentActivity, ulListener);
            }
            break;
        }
    }

    /**
     * 如有游戏需要在Activity中使用请在相应Activity的onActivityResult方法中调用此方法
     *
     * @param requestCode onActivity中返回的int值,直接传入即可
     * @param resultCode  onActivity中返回的int值,直接传入即可
     * @param data        onActivity中返回的data值,直接传入即可
     */
    public void ULUOnActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // Request code 10001 goes to Google Play, 2001 to ONE store, and any other code to
            // fallbackPayment or basePayment. Every exception is caught and ignored, so a code
            // sent to a handler that init never created ends with no effect.
            if (requestCode == 10001){
                googlePay.onActivityResult(requestCode, resultCode, data);
            }
            else if (requestCode == 2001){
               oneStore.onActivityResult(requestCode,resultCode,data);
            }
            else if (AppInfoUtils.useFallbackPayment()) {
                fallbackPayment.onActivityResult(requestCode, resultCode, data);
            } else {
                if (basePayment == null) {
                    return;
                }
                basePayment.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e){
        }


    }

    /**
     * 调起所使用包的支付
     *
     * @param uluOrder    ULUOrder类型的订单参数
     * @param uluRole     ULURole类型的角色参数
     * @param payListener 支付监听器,onPaySuccess为支付成功回调,onPayFail为支付失败回调
     */
    public void pay(ULUOrder uluOrder, ULURole uluRole, ULUPayListenter payListener) {
        // Kept in inherited fields that startPay reads when it dispatches.
        this.order = uluOrder;
        this.role = uluRole;
        this.payListener = payListener;
        startPay();
    }

    protected void startPay() {
        switch (storeType) {
            case 0:
                payFlow.startPay(order, role, payListener);
                break;
            case 2: // Google Play
                // Reaches the Google Play handler through getInstance instead of the googlePay
                // field.
                GooglePayHandler.getInstance().startPay(order, role, payListener);
                break;
            case 3: // ONE store
                oneStore.startPay(order,role,payListener);
                break;
            case 4: // Samsung
                samsungPay.startPay(order,role,payListener);
                break;
        }
    }


    /**
     * 查询订单,结果通过传入的ULUcheckOrderListenter回调
     *
     * @param  checkOrderlistener  查询订单的回调
     */
    public void checkOrder( ULUcheckOrderListenter checkOrderlistener){
        switch (storeType) {
            case 0:
                // The self-hosted path answers at once with no pending order.
                payFlow.reportCheckOrderEmpty(checkOrderlistener);
                break;
            case 2: // Google Play
                googlePay.checkOrder(checkOrderlistener);
                break;
            case 3: // ONE store
                oneStore.checkOrder(checkOrderlistener);
                break;
            case 4: // Samsung
                samsungPay.checkOrder(checkOrderlistener);
                break;
        }
    }


    /**
     * 调用该方法进行商品的查询.
     *
     * @param  productIds  传入所有商品id
     * @param UluGetProductListener  查询结果回调,onQuerySuccess返回ULUProduct列表,onQueryFail返回失败信息
     */


    public void getProductList(ArrayList<String> productIds, ULUGetProductListener UluGetProductListener) {
        switch (storeType) {
            case 0:
                // On the self-hosted path, results reach the listener on PayFlow's handler thread.
                payFlow.queryProducts (productIds, UluGetProductListener);
                break;
            case 2: // Google Play
                googlePay.queryProducts(productIds,UluGetProductListener);
                break;
            case 3: // ONE store
                oneStore.queryProducts(productIds,UluGetProductListener);
                break;
            case 4: { // Samsung
                samsungPay.queryProducts (productIds, UluGetProductListener);
            }
            break;
        }

    }

    @Override
    public void ULUOnDestory(Activity activity) {
        // Only the store backends are disconnected; the null checks cover a backend that init
        // never created, and storeType 0 does nothing.
        super.ULUOnDestory(activity);
        switch (storeType) {
            case 2: // Google Play
                if (googlePay != null) {
                    googlePay.disconnect();
                }
                break;
            case 3: // ONE store
                if (oneStore != null) {
                    oneStore.disconnect();
                }
                break;
            case 4: // Samsung
                if (samsungPay != null) {
                    samsungPay.disconnect ( );
                }

                break;
        }
    }

    /**
     * These lifecycle hooks have empty bodies, so calling them has no effect.
     */
    public void ULUOnPause(Activity activity) {
    }

    public void ULUOnResume(Activity activity) {
    }

    public void ULUOnStart(Activity activity) {
    }

    public void ULUOnStop(Activity activity) {
    }

    public void ULUOnCreat(Activity activity) {
    }

    public void ULUAttachBaseContext(Context base) {
    }
}
