// Stand-in for the Samsung Galaxy Store IAP SDK helper: an owned (not consumed) purchase.
package com.mitetor.samsungpay.vo;

public class OwnedProductVo {

    private String purchaseId;
    private String itemId;
    private String paymentId;
    private String orderId;
    private String purchaseData;

    public OwnedProductVo() {
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    /**
     * Nothing here reads the item id back, while the Samsung class offers getItemId.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }
}
