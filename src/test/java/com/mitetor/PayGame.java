/*
 * Lets pay tests choose the store type without a switch in the app. PayGame extends MainActivity
 * and answers the ulu_store_type string from a static field. start uses the real MainActivity for
 * type 2 and this subclass otherwise. The static helpers then call JD_Pay, read pay failures back
 * from the game's log, and wrap ULUManager's order check and product query so each returns a plain
 * string once its callback fires. start must run first: it sets storeType before the activity
 * reads its resources, and it logs in, which the pay steps need.
 */
package com.mitetor;

import android.content.res.Resources;

import com.mitetor.Bean.ULUProduct;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUcheckOrderListenter;
import com.zenretor.sjsyTW.google.MainActivity;

import harness.AppHarness;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The game for the pay tests: this build ships ulu_store_type 2; for 0, 3 and 4 the game runs as this
 * subclass, whose resources answer ulu_store_type with the type the test needs (no switch in the app).
 */
public class PayGame extends MainActivity {

    /**
     * Static so that it can be set before the activity exists; getString reads whatever value it
     * holds at the time of the call.
     */
    static String storeType = "2";
    /**
     * Created once per activity, on the first getResources call, and reused afterwards; it shares
     * the base assets, display metrics and configuration.
     */
    private Resources typed;

    @Override
    public Resources getResources() {
        Resources base = super.getResources();
        if (typed == null) {
            typed = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    // Only the ulu_store_type id is replaced and every other string comes from the
                    // base resources; the id is looked up again on each call.
                    return id == getIdentifier("ulu_store_type", "string", getPackageName()) ? storeType : super.getString(id);
                }
            };
        }
        return typed;
    }

    /** Starts the game (store type 2: the real MainActivity), which inits itself, and logs in as a guest, as Unity and a player do. */
    public static AppHarness start(String type) throws Exception {
        storeType = type;
        AppHarness h = new AppHarness();
        // Type 2 needs no override, so the shipped activity is started.
        if (type.equals("2")) h.startGame(); else h.startGame(PayGame.class);
        assertTrue(h.idleUntil(() -> h.unityMessages().toString().contains("JD_ON_RESULT"), 20000));
        h.call("JD_Login");
        assertTrue(h.idleUntil(() -> h.tap("Guest"), 20000));
        assertTrue(h.idleUntil(() -> h.unityMessages().toString().contains("JD_ON_AUTH_RESULT"), 20000));
        return h;
    }

    public static void pay(AppHarness h, String productId, String callbackInfo) throws Exception {
        // Price 99 and currency USD are fixed; only the product id and the callback data at index
        // 13 vary between calls.
        h.call("JD_Pay", productId, "Gems", "gems", "99", "1", "USD", "s1", "一服", "r1", "勇者", "10", "", "", callbackInfo, "");
    }

    /** Pay failures (code 11) as the game logged them. */
    public static List<String> payFails() {
        List<String> fails = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            // Only lines starting with this exact prefix count, and the prefix is cut off so that
            // the list holds each failure's message alone.
            if (item.msg.startsWith("# II: 支付失败: ")) fails.add(item.msg.substring("# II: 支付失败: ".length()));
        }
        return fails;
    }

    /** Runs pay(...) and returns the message of the pay failure it ends with; no loading dialog is left. */
    public static String payFails(AppHarness h, String productId, String callbackInfo) throws Exception {
        // The count is taken first, so the value returned is the first failure this pay produced
        // rather than an older one.
        int before = payFails().size();
        pay(h, productId, callbackInfo);
        assertTrue(h.idleUntil(() -> payFails().size() > before, 20000));
        // A failure must also leave no dialog showing, such as a loading dialog.
        assertTrue(h.showingDialogs().isEmpty());
        return payFails().get(before);
    }

    /** ULUManager.checkOrder's answer: "true", "false" or "fail: message". */
    public static String checkOrder(AppHarness h) {
        // A one-element array lets the anonymous listener set the answer; null means neither
        // callback has run yet.
        String[] answer = new String[1];
        ULUManager.getInstance().checkOrder(new ULUcheckOrderListenter() {
            public void onCheckOrderSuccess(boolean found) { answer[0] = String.valueOf(found); }
            public void onCheckOrderFail(String message) { answer[0] = "fail: " + message; }
        });
        assertTrue(h.idleUntil(() -> answer[0] != null, 20000));
        assertTrue(h.showingDialogs().isEmpty());
        return answer[0];
    }

    /** ULUManager.getProductList's answer, as "id=price currency" items. */
    public static String products(AppHarness h, String... ids) {
        List<String> answer = new ArrayList<>();
        // Each product becomes "id=amount currency", for example "p1=0.99 USD", and the items are
        // joined with commas.
        ULUManager.getInstance().getProductList(new ArrayList<>(Arrays.asList(ids)), new ULUGetProductListener() {
            public void onQuerySuccess(List<ULUProduct> list) {
                for (ULUProduct p : list) answer.add(p.getUluProductId() + "=" + p.getPayAmount() + " " + p.getPayCurrency());
            }
            // A failure goes into the same list, so the wait below ends on either callback.
            public void onQueryFail(String message) { answer.add("fail: " + message); }
        });
        assertTrue(h.idleUntil(() -> !answer.isEmpty(), 20000));
        return String.join(",", answer);
    }
}
