// Stand-in for the app stores' own purchase records (Google Play, ONE store, Samsung Galaxy Store), which
// live on the stores' servers. The store stand-ins write here when a test has switched them to paid, and
// the stand-in server (StandInServer, order/verify) reads here to accept only purchases a store really issued.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StoreLedger {

    public static final class Purchase {
        public final String store;
        public final String productId;
        public final String payload;
        public final String purchaseId;
        public final String orderId;
        public final String purchaseData;
        public boolean consumed;

        Purchase(String store, String productId, String payload, String purchaseId, String orderId, String purchaseData) {
            this.store = store;
            this.productId = productId;
            this.payload = payload;
            this.purchaseId = purchaseId;
            this.orderId = orderId;
            this.purchaseData = purchaseData;
        }
    }

    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static int orderSeq;

    private StoreLedger() {
    }

    /** Records a new purchase of productId in the given store. */
    public static synchronized Purchase issue(String store, String productId, String payload) {
        String purchaseId = UUID.randomUUID().toString();
        String orderId = store.toUpperCase() + "." + System.currentTimeMillis() + "." + (++orderSeq);
        JSONObject data = new JSONObject();
        try {
            data.put("store", store);
            data.put("productId", productId);
            data.put("payload", payload);
            data.put("purchaseId", purchaseId);
            data.put("orderId", orderId);
            data.put("purchaseTime", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(store, productId, payload, purchaseId, orderId, data.toString());
        purchases.put(purchaseId, purchase);
        return purchase;
    }

    public static synchronized Purchase find(String purchaseId) {
        return purchaseId == null ? null : purchases.get(purchaseId);
    }

    /** True only for a purchase this ledger issued, with exactly the purchase data it issued. */
    public static synchronized boolean isIssued(String purchaseId, String purchaseData) {
        Purchase purchase = find(purchaseId);
        return purchase != null && purchase.purchaseData.equals(purchaseData);
    }

    /** Marks an issued purchase consumed; false when it is unknown or already consumed. */
    public static synchronized boolean consume(String purchaseId) {
        Purchase purchase = find(purchaseId);
        if (purchase == null || purchase.consumed) {
            return false;
        }
        purchase.consumed = true;
        return true;
    }

    /** The store's issued purchases that are not consumed yet, oldest first. */
    public static synchronized List<Purchase> owned(String store) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (!purchase.consumed && purchase.store.equals(store)) {
                list.add(purchase);
            }
        }
        return list;
    }

    public static synchronized void clear() {
        purchases.clear();
    }
}
