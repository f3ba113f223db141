// Stand-in for the Samsung Galaxy Store IAP SDK helper: the callback of one IapHelper call.
package com.mitetor.samsungpay.listener;

import java.util.ArrayList;

import com.mitetor.samsungpay.vo.ResultVo;
import com.mitetor.samsungpay.vo.ProductVo;

public interface ProductDetailsListener {
    void onGetProductDetails(ResultVo _errorVO, ArrayList<ProductVo> products);
}
