/*
 * Runs the pay flow with store type 3. The first pay is cancelled; PurchaseClient.setPaid(true)
 * then lets the second one through. After that the server's second order, index 1, is paid at the
 * store's price, the game's message carries its id and the purchase is consumed. The test ends by
 * checking the store's product list.
 */
package com.mitetor.onestore;

import com.gaa.sdk.iap.PurchaseClient;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StoreLedger;
import standin.UluBackend;

import static com.mitetor.PayGame.*;
import static org.junit.Assert.*;

/** Pay with ONE store (store type 3) and its product list. */
@RunWith(AppRunner.class)
public class OneStorePayTest {

    @Test
    public void payThroughOneStore() throws Exception {
        AppHarness h = start("3");
        assertEquals("Payment cancelled.", payFails(h, "p1", "cb-1"));

        PurchaseClient.setPaid(true);
        pay(h, "p1", "cb-2");
        assertTrue(h.awaitUnity("JD_ON_PAY_RESULT", 20000));
        assertEquals(2001, h.started().get(h.started().size() - 1).requestCode);
        UluBackend.Order order = h.server().orders().get(1);
        assertEquals("PAID", order.status);
        assertTrue(order.request.contains("\"payAmount\":0.99,\"payCurrency\":\"USD\""));   // the store's price
        assertTrue(h.unityMessages().toString().contains(order.orderId));
        assertTrue(StoreLedger.find(order.purchaseId).consumed);

        assertEquals("p1=0.99 USD,p2=4.99 USD", products(h, "p1", "p2"));
    }
}
