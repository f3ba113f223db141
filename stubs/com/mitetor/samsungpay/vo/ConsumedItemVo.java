// Stand-in for the Samsung Galaxy Store IAP SDK helper: the consume status of one purchase
// ("0" = consumed).
package com.mitetor.samsungpay.vo;

public class ConsumedItemVo {

    private final String statusCode;

    public ConsumedItemVo(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
