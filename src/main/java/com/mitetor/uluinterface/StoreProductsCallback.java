/*
 * Returns the queried store products as ProductVo items, or the query's failure message.
 */
package com.mitetor.uluinterface;

import com.mitetor.samsungpay.vo.ProductVo;

import java.util.List;

/**
 * Store product details result (used by the Samsung store adapter).
 */
public interface StoreProductsCallback {
    void onProductsQueried(List<ProductVo> list);

    void onQueryFail(String message);
}
