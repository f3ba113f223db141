/*
 * Exercises a Google-store pay twice. While the store client cancels, the order stays unpaid and
 * the game hears nothing. After BillingClient.setPaid(true), the order is paid at the store's
 * price, the game receives JD_ON_PAY_RESULT carrying the order id, and the purchase is consumed.
 * The same session then pays p6 and reads the product list, so orders are indexed 0, 1 and 2 in
 * pay order.
 */
package com.mitetor.googlepay;

import com.android.billingclient.api.BillingClient;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StoreLedger;
import standin.UluBackend;

import static com.mitetor.PayGame.*;
import static org.junit.Assert.*;

/** Pay in this Google build (cancelled by default), store prices, and the product list for store type 2. */
@RunWith(AppRunner.class)
public class GooglePayTest {

    @Test
    public void payIsVerifiedAndConsumedOnlyWhenTheStoreIsPaid() throws Exception {
        AppHarness h = start("2");
        assertEquals("Payment cancelled.", payFails(h, "p1", "cb-1"));
        AppHarness.Started screen = h.started().get(h.started().size() - 1);
        assertEquals(10001, screen.requestCode);
        assertEquals("gem60", screen.intent.getStringExtra("productId"));
        assertEquals("UNPAID", h.server().orders().get(0).status);
        assertFalse(h.unityMessages().toString().contains("JD_ON_PAY_RESULT"));

        // The switch stays on for the rest of the test, so the later p6 pay succeeds as well.
        BillingClient.setPaid(true);
        pay(h, "p2", "cb-2");
        assertTrue(h.awaitUnity("JD_ON_PAY_RESULT", 20000));
        assertTrue(h.showingDialogs().isEmpty());
        UluBackend.Order order = h.server().orders().get(1);
        assertEquals("PAID", order.status);
        assertTrue(order.request.contains("\"payAmount\":4.99,\"payCurrency\":\"USD\""));   // the store's price
        // The game's message holds only the server's order id, as extension.
        assertTrue(h.unityMessages().toString().contains("JD_ON_PAY_RESULT|{\"extension\":\"" + order.orderId + "\"}"));
        assertTrue(StoreLedger.find(order.purchaseId).consumed);

        // The store prices p6 from the catalogue too.
        pay(h, "p6", "cb-3");
        assertTrue(h.awaitUnity("JD_ON_PAY_RESULT", 20000));
        assertEquals("PAID", h.server().orders().get(2).status);
        assertTrue(h.server().orders().get(2).request.contains("\"payAmount\":99.99,\"payCurrency\":\"USD\""));

        // The product list: the store's prices
        assertEquals("p1=0.99 USD,p2=4.99 USD", products(h, "p1", "p2"));
    }
}
