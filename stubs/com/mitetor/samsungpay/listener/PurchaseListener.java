// Stand-in for the Samsung Galaxy Store IAP SDK helper: the callback of one IapHelper call.
package com.mitetor.samsungpay.listener;

import com.mitetor.samsungpay.vo.ResultVo;
import com.mitetor.samsungpay.vo.PurchaseVo;

public interface PurchaseListener {
    void onPurchase(ResultVo _errorVO, PurchaseVo _purchaseVo);
}
