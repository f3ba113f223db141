// Stand-in for the Samsung Galaxy Store IAP SDK helper: the app's connection to the Galaxy Store.
// Purchases are kept in standin.StoreLedger under the store name "samsung". A purchase answers
// "cancelled" (code 1) unless a test has called setPaid(true). Prices come from standin.Catalogue.
// Answers arrive on the main looper.
package com.mitetor.samsungpay.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mitetor.samsungpay.listener.ConsumeListener;
import com.mitetor.samsungpay.listener.OwnedProductsListener;
import com.mitetor.samsungpay.listener.ProductDetailsListener;
import com.mitetor.samsungpay.listener.PurchaseListener;
import com.mitetor.samsungpay.vo.ConsumedItemVo;
import com.mitetor.samsungpay.vo.OwnedProductVo;
import com.mitetor.samsungpay.vo.ProductVo;
import com.mitetor.samsungpay.vo.PurchaseVo;
import com.mitetor.samsungpay.vo.ResultVo;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.Catalogue;
import standin.StoreLedger;

public class IapHelper {

    public static final String STORE = "samsung";

    private static final int CODE_OK = 0;
    private static final int CODE_CANCELED = 1;
    private static final int CODE_DISPOSED = -1000;

    private static IapHelper instance;
    private static volatile boolean paid;
    /** The store's payment id of each purchase it issued, by purchase id. */
    private static final Map<String, String> paymentIds = new ConcurrentHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private int operationMode;
    private boolean disposed;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Test hook: true makes a purchase go through instead of being cancelled. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public void setOperationMode(int mode) {
        // The mode is only stored and nothing reads it, while the Samsung helper uses it to choose
        // between test and production answers.
        operationMode = mode;
    }

    public void startPayment(String itemId, String passThrough, boolean showSuccessDialog,
                             final PurchaseListener listener) {
        final ResultVo result;
        PurchaseVo purchase = null;
        if (disposed) {
            result = disposedResult();
        } else if (paid && itemId != null && !itemId.isEmpty()) {
            StoreLedger.Purchase record = StoreLedger.issue(STORE, itemId, passThrough);
            paymentIds.put(record.purchaseId, UUID.randomUUID().toString().replace("-", ""));
            purchase = new PurchaseVo(record, paymentIds.get(record.purchaseId));
            result = new ResultVo(CODE_OK, "");
        } else {
            result = new ResultVo(CODE_CANCELED, "Payment canceled");
        }
        final PurchaseVo answer = purchase;
        main.post(() -> listener.onPurchase(result, answer));
    }

    /**
     * @param purchaseIds one purchase id, or several joined with commas
     */
    public void consumePurchasedItems(String purchaseIds, final ConsumeListener listener) {
        final ArrayList<ConsumedItemVo> items = new ArrayList<>();
        final ResultVo result;
        if (disposed) {
            result = disposedResult();
        } else {
            for (String id : purchaseIds.split(",")) {
                StoreLedger.Purchase record = StoreLedger.find(id.trim());
                boolean consumed = record != null && STORE.equals(record.store) && StoreLedger.consume(record.purchaseId);
                items.add(new ConsumedItemVo(consumed ? "0" : "1"));
            }
            result = new ResultVo(CODE_OK, "");
        }
        main.post(() -> listener.onConsumePurchasedItems(result, items));
    }

    /** Purchases of this store that are not consumed yet. */
    public void getOwnedList(String productType, final OwnedProductsListener listener) {
        final ArrayList<OwnedProductVo> owned = new ArrayList<>();
        final ResultVo result;
        if (disposed) {
            result = disposedResult();
        } else {
            for (StoreLedger.Purchase record : StoreLedger.owned(STORE)) {
                OwnedProductVo vo = new OwnedProductVo();
                vo.setPurchaseId(record.purchaseId);
                vo.setItemId(record.productId);
                vo.setPaymentId(paymentIds.get(record.purchaseId));
                vo.setOrderId(record.orderId);
                vo.setPurchaseData(record.purchaseData);
                owned.add(vo);
            }
            result = new ResultVo(CODE_OK, "");
        }
        main.post(() -> listener.onGetOwnedProducts(result, owned));
    }

    /**
     * @param itemIds one item id, or several joined with commas
     */
    public void getProductsDetails(String itemIds, final ProductDetailsListener listener) {
        final ArrayList<ProductVo> products = new ArrayList<>();
        final ResultVo result;
        if (disposed) {
            result = disposedResult();
        } else {
            for (String id : itemIds.split(",")) {
                String price = Catalogue.price(id.trim());
                if (price != null) {
                    products.add(new ProductVo(id.trim(), price, Catalogue.CURRENCY, "$" + price));
                }
            }
            result = new ResultVo(CODE_OK, "");
        }
        main.post(() -> listener.onGetProductDetails(result, products));
    }

    /** Ends this connection; the next getInstance makes a new one. */
    public void dispose() {
        synchronized (IapHelper.class) {
            disposed = true;
            if (instance == this) {
                instance = null;
            }
        }
    }

    private static ResultVo disposedResult() {
        return new ResultVo(CODE_DISPOSED, "IAP service disposed");
    }
}
