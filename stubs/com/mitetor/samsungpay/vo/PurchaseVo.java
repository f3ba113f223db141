// Stand-in for the Samsung Galaxy Store IAP SDK helper: a purchase the store stand-in issued (see
// standin.StoreLedger).
package com.mitetor.samsungpay.vo;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StoreLedger;

public class PurchaseVo {

    private final StoreLedger.Purchase record;
    private final String paymentId;

    public PurchaseVo(StoreLedger.Purchase record, String paymentId) {
        this.record = record;
        this.paymentId = paymentId;
    }

    public String getPurchaseId() {
        return record.purchaseId;
    }

    public String getItemId() {
        return record.productId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOrderId() {
        return record.orderId;
    }

    public String getPurchaseData() {
        return record.purchaseData;
    }

    /** A purchase is valid when it carries its id and the store's purchase data. */
    public boolean isValid() {
        return record.purchaseId != null && !record.purchaseId.isEmpty()
                && record.purchaseData != null && !record.purchaseData.isEmpty();
    }

    public String getJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("purchaseId", record.purchaseId);
            json.put("itemId", record.productId);
            json.put("paymentId", paymentId);
            json.put("orderId", record.orderId);
            json.put("purchaseData", record.purchaseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
