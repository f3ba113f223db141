/*
 * Runs the Google-store pay path through its refusal cases in one session, so the server's order
 * list grows step by step. cb-0, cb-1 and the incomplete pays create no order, so cb-2's order is
 * index 0, cb-3's is 1 and cb-4's is 2. The last step builds a verify request by hand, signed as
 * the app signs it, to show that the server ties a purchase to its own order.
 */
package com.mitetor.googlepay;

import harness.AppHarness;
import harness.AppRunner;

import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.Constants;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.LanguageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

import standin.StoreLedger;
import standin.UluBackend;

import static com.mitetor.PayGame.*;
import static org.junit.Assert.*;

/**
 * Rules of the store pay (BasePayment with the Google store): bad orders, failed queries, leftovers, refusals;
 * a purchase verifies only the order it was bought for.
 */
@RunWith(AppRunner.class)
public class GooglePayRulesTest {

    @Test
    public void payRules() throws Exception {
        AppHarness h = start("2");
        // Without extraData (the game's callback info) or product id: a toast each, no callback, no order.
        pay(h, "p1", "");
        // Collections.frequency tells the second toast from the first, since both carry the same
        // text.
        assertTrue(h.idleUntil(() -> Collections.frequency(h.toasts(), "Order information is incomplete.") == 1, 20000));
        pay(h, "", "cb-0");
        assertTrue(h.idleUntil(() -> Collections.frequency(h.toasts(), "Order information is incomplete.") == 2, 20000));
        h.settle();
        assertTrue(payFails().isEmpty());
        assertTrue(h.server().orders().isEmpty());

        // A product the ULU server does not know: the query fails, no order, no purchase screen.
        int screens = h.started().size();
        assertEquals("The store has no such product.", payFails(h, "p99", "cb-1"));
        assertTrue(h.server().orders().isEmpty());
        // An unchanged count of started activities shows that the purchase screen never opened.
        assertEquals(screens, h.started().size());

        // A purchase left from an earlier pay is verified and consumed first, then the pay goes on.
        payFails(h, "p1", "cb-2");
        UluBackend.Order earlier = h.server().orders().get(0);
        StoreLedger.Purchase leftover = StoreLedger.issue("google", "gem60", earlier.orderId);
        // Paying p2 first settles cb-2's leftover purchase and then goes on to the store screen
        // for p2, where the pay itself ends cancelled.
        assertEquals("Payment cancelled.", payFails(h, "p2", "cb-3"));
        assertEquals("PAID", earlier.status);
        assertTrue(leftover.consumed);
        // The newest started screen asks for p2's store product, which proves the pay continued
        // after the leftover was settled.
        assertEquals("gem300", h.started().get(h.started().size() - 1).intent.getStringExtra("productId"));

        // A purchase the ULU server refuses: the pay fails with its answer, the purchase stays with the store.
        screens = h.started().size();
        StoreLedger.Purchase refused = StoreLedger.issue("google", "gem60", "no-such-order");
        // The leftover names an order the server does not know, so verification fails with code 5.
        // The pay stops before any purchase screen, and the purchase stays unconsumed.
        assertEquals("Request failed (code 5).", payFails(h, "p1", "cb-4"));
        assertFalse(refused.consumed);
        assertEquals(screens, h.started().size());

        // A purchase bought for one order (cb-2's) can't verify another (cb-4's), signed as the app signs it.
        UluBackend.Order other = h.server().orders().get(2);
        StoreLedger.Purchase bought = StoreLedger.issue("google", "gem60", earlier.orderId);
        JSONObject body = new JSONObject().put("purchaseId", bought.purchaseId).put("gameId", AppInfoUtils.getGameId())
                .put("timestamp", 1L).put("purchaseData", bought.purchaseData);
        // The signature covers the body before uluOrderId is added; the id of a different order is
        // then attached. The server answers code 7 and leaves that order unpaid.
        body.put("signature", LanguageUtils.sign(body, 1L)).put("uluOrderId", other.orderId);
        assertTrue(HttpUtils.post(body.toString(), Constants.verifyUrl, false).contains("\"code\":7"));
        assertEquals("UNPAID", other.status);
    }
}
