/*
 * Runs the same pay sequence for store type 4, switched to success with IapHelper.setPaid(true).
 * The cancelled first pay leaves order 0 unpaid; the second pays order 1, and the game's message
 * carries that order's id.
 */
package com.mitetor.samsungpay;

import com.mitetor.samsungpay.helper.IapHelper;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StoreLedger;
import standin.UluBackend;

import static com.mitetor.PayGame.*;
import static org.junit.Assert.*;

/** Pay with Samsung IAP (store type 4) and its product list. */
@RunWith(AppRunner.class)
public class SamsungPayTest {

    @Test
    public void payThroughSamsung() throws Exception {
        AppHarness h = start("4");
        assertEquals("Payment cancelled.", payFails(h, "p1", "cb-1"));

        IapHelper.setPaid(true);
        pay(h, "p1", "cb-2");
        assertTrue(h.awaitUnity("JD_ON_PAY_RESULT", 20000));
        UluBackend.Order order = h.server().orders().get(1);
        assertEquals("PAID", order.status);
        assertTrue(h.unityMessages().toString().contains(order.orderId));
        assertTrue(StoreLedger.find(order.purchaseId).consumed);
        // The ledger records which store issued the purchase, so this confirms the Samsung path
        // handled it.
        assertEquals("samsung", StoreLedger.find(order.purchaseId).store);

        assertEquals("p1=0.99 USD,p2=4.99 USD", products(h, "p1", "p2"));
    }
}
