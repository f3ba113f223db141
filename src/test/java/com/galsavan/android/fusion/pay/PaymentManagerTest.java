/*
 * Calls the game's JD_Pay entry point twice with the same fifteen arguments. The first call runs
 * before login: the listener must get code 11 and no Fusion order may reach the server. The second
 * runs after a guest login with the store set to paid. It is traced across the Fusion order, the
 * store order and the JD_ON_PAY_RESULT message to Unity, which are tied together by user id,
 * product, price, callback data and order id.
 */
package com.galsavan.android.fusion.pay;

import com.android.billingclient.api.BillingClient;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.FusionToken;
import com.galsavan.android.fusion.network.GameSteps;
import com.galsavan.android.fusion.open.iface.IFusionSDKListener;
import com.galsavan.android.fusion.open.response.InitResponse;

import harness.AppHarness;
import harness.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.UluBackend;

import static org.junit.Assert.*;

/** Pay runs sdk/time, pay/createorder and the platform's store; without a token it fails at once. */
@RunWith(AppRunner.class)
public class PaymentManagerTest {

    /**
     * Positional JD_Pay arguments; the asserts rely on index 0 (product p1), index 3 (price 600)
     * and index 13 (callback data cb-42, which the server stores as the order's extension).
     */
    static final String[] PAY = {"p1", "Gem", "60 gems", "600", "60", "Gem", "7", "S7", "r1", "Rolf", "3", "x", "1", "cb-42", ""};

    @Test
    public void payNeedsTokenThenReachesTheStore() throws Exception {
        AppHarness h = new AppHarness();
        GameSteps.start(h);
        // A copy-on-write list, because the listener may be called off the test thread while
        // idleUntil polls it.
        List<Integer> results = new CopyOnWriteArrayList<>();
        FusionSDK.getInstance().setSDKListener(new Listener(results));
        h.call("JD_Pay", PAY);
        assertTrue(h.idleUntil(() -> !results.isEmpty(), 20000));
        assertEquals("[11]", results.toString());
        assertTrue(h.server().fusionOrders().isEmpty());

        JSONObject auth = GameSteps.login(h);
        BillingClient.setPaid(true);
        h.call("JD_Pay", PAY);
        assertTrue(h.awaitUnity("JD_ON_PAY_RESULT", 30000));
        // The list keeps every code in arrival order, so the second pay appends 10 after the
        // earlier 11 from the tokenless attempt.
        assertEquals("[11, 10]", results.toString());
        Map<String, String> order = h.server().fusionOrders().get(0);
        // Joined into one string so that a mismatch shows all four fields at once; the expected
        // value reads like "<userID> p1 600 cb-42".
        assertEquals(auth.getString("userID") + " p1 600 cb-42", order.get("ukey") + " " + order.get("productid") + " "
                + order.get("price") + " " + order.get("extension"));
        UluBackend.Order paid = h.server().orders().get(0);
        assertEquals("PAID p1", paid.status + " " + paid.productId);
        // The store's paid order id is what Unity receives as the pay result's extension, which
        // links the two records.
        assertEquals(paid.orderId, GameSteps.unity(h, "JD_ON_PAY_RESULT").get(0).getString("extension"));
    }

    /** Notes the pay results the game's listeners get. */
    static final class Listener implements IFusionSDKListener {
        final List<Integer> pay;
        Listener(List<Integer> pay) { this.pay = pay; }
        public void onPayResponse(int code, String message) { pay.add(code); }
        public void onAuthResponse(FusionToken token) { }
        public void onExitResponse(int code, String message) { }
        public void onInitResponse(int code, InitResponse response) { }
        public void onLoginResponse(int code, String message) { }
        public void onLogoutResponse(int code, String message) { }
        public void onSwitchAccount() { }
    }
}
