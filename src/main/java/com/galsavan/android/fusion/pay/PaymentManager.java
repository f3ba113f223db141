/*
 * Runs a purchase in two network steps. payPrepar stores the currency, fetches the server time,
 * then posts a PayTask to the main thread. That task calls startPayment, which checks the token
 * and the delegate, builds a PayRequest stamped with the server time and requests order creation,
 * and a created order goes to FusionSDK.doChannelPay. Every failure reaches FusionSDK.onPayResult
 * with code 11, and network failures carry <1> for the time step or <2> for the order step.
 */
package com.galsavan.android.fusion.pay;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.common.Numeric;
import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.common.network.NetworkListener;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.FusionToken;
import com.galsavan.android.fusion.network.NetworkRequester;
import com.galsavan.android.fusion.network.model.OrderInfo;
import com.galsavan.android.fusion.network.model.TimeInfo;
import com.galsavan.android.fusion.network.request.PayRequest;
import com.galsavan.android.fusion.open.helper.PurchaseHelper;
import com.galsavan.android.fusion.open.network.SequenceNumber;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.utils.LazyDevice;

public class PaymentManager {

    private static final String TAG = PaymentManager.class.getSimpleName();


    /**
     * Supplies the signature content for each payment; it stays null until setDelegate is called,
     * and startPayment will not proceed without it.
     */
    private PurchaseHelper.IPurchaseHelperDelegate delegate = null;
    /**
     * Overwritten by every payPrepar call and read later by startPayment, so overlapping payments
     * share the most recent value.
     */
    private String currency = "RMB";


    /**
     * Runs on the main thread through PayTask; timestamp is the server time fetched in payPrepar,
     * not the device clock.
     */
    private void startPayment(Context context, long timestamp, PaymentParameters parameters) {
        final Context applicationContext = context.getApplicationContext();
        if (null == applicationContext) {
            FusionSDK.getInstance().onPayResult(11, "Context获取错误");
            return;
        }

        final FusionToken fusionToken = FusionSDK.getInstance().getFusionToken();
        // A token that is null or reports isSuccess false ends the payment before any request is
        // sent.
        boolean isTokenValid = null != fusionToken && fusionToken.isSuccess();
        if (!isTokenValid) {
            Log.e(TAG, "## EE: 授权信息无效,不能进行支付");
            FusionSDK.getInstance().onPayResult(11, "授权信息无效");
            return;
        }

        String signContent = "";
        if (null != delegate) {
            signContent = delegate.getSignContent(parameters);
        } else {
            FusionSDK.getInstance().onPayResult(11, "签名内容错误");
            return;
        }
        PayRequest payRequest = new PayRequest();
        payRequest.setAppId(FusionSDK.getInstance().getAppId() + "");
        payRequest.setAppKey(FusionSDK.getInstance().getAppKey());
        payRequest.setChannelId(FusionSDK.getInstance().getChannelId() + "");
        payRequest.setTimestamp(timestamp);
        payRequest.setUKey(fusionToken.getUKey());
        payRequest.setCpOrderId(parameters.getCpOrderId());
        payRequest.setCurrency(currency);
        payRequest.setPrice(parameters.getPrice());
        payRequest.setRoleId(parameters.getRoleId());
        payRequest.setRoleName(parameters.getRoleName());
        payRequest.setServerId(parameters.getServerId() + "");
        payRequest.setServerName(parameters.getServerName());
        payRequest.setNotifyUrl(parameters.getNotifyUrl());
        payRequest.setProductId(parameters.getProductId());
        payRequest.setProductName(parameters.getProductName());
        payRequest.setProductDesc(parameters.getProductDesc());
        // The product name is sent twice, as productName and as subject.
        payRequest.setSubject(parameters.getProductName());
        payRequest.setExtension(parameters.getExtension());
        payRequest.setSignContent(signContent);
        payRequest.setFixedPayments(parameters.isFixedPayments());
        final int versionCode = FusionSDK.versionCode();
        // Zone fields are sent only when the SDK version code is at least 1013; otherwise zone id
        // -1 and an empty description are sent. The stored zone id is turned into text and back
        // into a number, with -1 passed to convertToNumber as the fallback.
        if (versionCode >= 1013) {
            payRequest.setZoneId(Numeric.convertToNumber(FusionSDK.getInstance().getZoneId() + "", -1));
            payRequest.setZoneDesc(FusionSDK.getInstance().getZoneDesc());
        } else {
            payRequest.setZoneId(-1);
            payRequest.setZoneDesc("");
        }
        payRequest.setSdkVersionCode(versionCode + "");
        payRequest.setAccessSdkVersionCode(FusionSDK.getInstance().getAccessSdkVersionCode());
        payRequest.setWidthPixels(LazyDevice.getInstance().getWidthPixels());
        payRequest.setHeightPixels(LazyDevice.getInstance().getHeightPixels());
        payRequest.setDensity(LazyDevice.getInstance().getDensity());
        payRequest.setDensityDpi(LazyDevice.getInstance().getDensityDpi());
        payRequest.setScaledDensity(LazyDevice.getInstance().getScaledDensity());

        // Each request takes a fresh sequence number registered under tag 6, the same tag that
        // payPrepar cancels. Both callbacks remove the number again once the request ends.
        final int orderSequenceNumber = SequenceNumber.getInstance().getSequenceNumber();
        SequenceNumber.getInstance().addSequenceNumber(orderSequenceNumber, 6);
        NetworkRequester.requestCreateOrder(applicationContext, orderSequenceNumber, payRequest, new NetworkListener() {
            // Not an override: onFinish calls it with the result cast to OrderInfo, so a result of
            // another type would throw ClassCastException.
            public void onOrderCreated(int sequenceNumber, OrderInfo orderInfo, Bundle extras) {
                SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                Log.i(TAG, "#* II: GO");
                // Receives the caller's original context, not the application context used for the
                // request.
                forwardPayment(context, orderInfo.getOrderId(), orderInfo.getCpOrderId(), orderInfo.getUKey(),
                        orderInfo.getTm(), orderInfo.getSpecialPara(), orderInfo.getSignPara(), orderInfo.getSign(), orderInfo.getExt(),
                        parameters);
            }

            @Override
            public void onError(int sequenceNumber, int responseCode, String errorDescription, Bundle extras) {
                SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                Log.w(TAG, "#* WW: 下单失败(Code: 2): " + errorDescription + "(" + responseCode + ")");
                FusionSDK.getInstance().onPayResult(11, errorDescription + "<2>");
            }

            @Override
            public void onFinish(int sequenceNumber, Object result, Bundle extras) {
                onOrderCreated(sequenceNumber, (OrderInfo) result, extras);
            }

        });
    }

    private void forwardPayment(Context context, String orderId, String cpOrderId, String uKey,
                                String tm, String specialPara, String signPara, String sign, String ext,
                                PaymentParameters parameters) {
        FusionSDK.doChannelPay(context, orderId, cpOrderId, uKey, tm, specialPara, signPara, sign, ext, parameters);
    }


    public void setDelegate(PurchaseHelper.IPurchaseHelperDelegate delegate) {
        this.delegate = delegate;
    }

    @KeepIt
    public void payPrepar(Context context, final String currency, final PaymentParameters parameters) {
        // Cancels any request still registered under tag 6, such as a time or order request from
        // an earlier payPrepar, before this payment begins.
        SequenceNumber.getInstance().cancelRequest(6);

        //支付货币种类
        this.currency = currency;

        final Context applicationContext = context.getApplicationContext();
        if (null == applicationContext) {
            FusionSDK.getInstance().onPayResult(11, "Context获取错误");
            return;
        }

        final int timeSequenceNumber = SequenceNumber.getInstance().getSequenceNumber();
        SequenceNumber.getInstance().addSequenceNumber(timeSequenceNumber, 6);
        // The server time is fetched first because startPayment stamps the order request with it.
        NetworkRequester.requestServiceTime(applicationContext, timeSequenceNumber, new NetworkListener() {
            public void onServiceTime(int sequenceNumber, TimeInfo timeInfo, Bundle extras) {
                SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                // startPayment is not called here; it is posted to the main thread with the server
                // time and the caller's context.
                PayTask payTask = new PayTask(context, timeInfo.getTime(), parameters);
                FusionSDK.getInstance().runOnMainThread(payTask);
            }

            @Override
            public void onError(int sequenceNumber, int responseCode, String errorDescription, Bundle extras) {
                SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                Log.w(TAG, "#* WW: 下单失败(Code: 1): " + errorDescription + "(" + responseCode + ")");
                FusionSDK.getInstance().onPayResult(11, errorDescription + "<1>");
            }

            @Override
            public void onFinish(int sequenceNumber, Object result, Bundle extras) {
                // Casts the result to TimeInfo and routes it through onServiceTime, the only
                // success path of this listener.
                onServiceTime(sequenceNumber, (TimeInfo) result, extras);
            }
        });
    }


    /**
     * Carries the three arguments of startPayment so it can run later as a Runnable. It keeps the
     * caller's context, and startPayment derives the application context again.
     */
    private class PayTask implements Runnable {

        private Context context = null;
        private long timestamp = 0L;
        private PaymentParameters parameters = null;


        PayTask(Context context, long timestamp, PaymentParameters parameters) {
            this.context = context;
            this.timestamp = timestamp;
            this.parameters = parameters;
        }

        @Override
        public void run() {
            startPayment(context, timestamp, parameters);
        }
    }

}
