/*
 * OneStoreHandler passes its whole product list on success, including products that no store price
 * matched.
 */
package com.mitetor.uluinterface;

import com.mitetor.Bean.ULUProduct;

import java.util.List;

/**
 * Result of a product list query.
 */
public interface ULUGetProductListener {
    void onQuerySuccess(List<ULUProduct> productList);

    void onQueryFail(String errorMsg);
}
