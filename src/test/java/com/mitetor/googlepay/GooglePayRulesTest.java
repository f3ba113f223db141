package com.mitetor.googlepay;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

import standin.StoreLedger;
import standin.UluBackend;

import static com.mitetor.PayGame.*;
import static org.junit.Assert.*;

/** Issue 8 rules of the store pay (BasePayment with the Google store): bad orders, failed queries, leftovers, refusals. */
@RunWith(AppRunner.class)
public class GooglePayRulesTest {

    @Test
    public void payRules() throws Exception {
        AppHarness h = start("2");
        // Without extraData (the game's callback info) or product id: a toast each, no callback, no order.
        pay(h, "p1", "");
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
        assertEquals(screens, h.started().size());

        // A purchase left from an earlier pay is verified and consumed first, then the pay goes on.
        payFails(h, "p1", "cb-2");
        UluBackend.Order earlier = h.server().orders().get(0);
        StoreLedger.Purchase leftover = StoreLedger.issue("google", "gem60", earlier.orderId);
        assertEquals("Payment cancelled.", payFails(h, "p2", "cb-3"));
        assertEquals("PAID", earlier.status);
        assertTrue(leftover.consumed);
        assertEquals("gem300", h.started().get(h.started().size() - 1).intent.getStringExtra("productId"));

        // A purchase the ULU server refuses: the pay fails with its answer, the purchase stays with the store.
        screens = h.started().size();
        StoreLedger.Purchase refused = StoreLedger.issue("google", "gem60", "no-such-order");
        assertEquals("Request failed (code 5).", payFails(h, "p1", "cb-4"));
        assertFalse(refused.consumed);
        assertEquals(screens, h.started().size());
    }
}
