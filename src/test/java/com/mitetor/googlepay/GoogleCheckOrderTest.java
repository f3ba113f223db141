/*
 * Checks ULUManager.checkOrder around a store purchase the app never settled. With nothing pending
 * it answers false. Once a purchase is issued for an unpaid order, it answers true, the server
 * marks the order paid and the purchase is consumed. Finishing the game activity tears down the
 * store client, after which checkOrder reports the disconnect.
 */
package com.mitetor.googlepay;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StoreLedger;
import standin.UluBackend;

import static com.mitetor.PayGame.*;
import static org.junit.Assert.*;

/** ULUManager.checkOrder settles a leftover purchase; ULUOnDestory disconnects the store client. */
@RunWith(AppRunner.class)
public class GoogleCheckOrderTest {

    @Test
    public void leftoverPurchaseIsSettledAndDestroyDisconnects() throws Exception {
        AppHarness h = start("2");
        assertEquals("false", checkOrder(h));

        payFails(h, "p1", "cb-1");
        // payFails leaves exactly one unpaid order on the server, so index 0 is the order to
        // settle.
        UluBackend.Order order = h.server().orders().get(0);
        // The store charged for this order but its answer never reached the app.
        StoreLedger.Purchase leftover = StoreLedger.issue("google", "gem60", order.orderId);
        assertEquals("true", checkOrder(h));
        assertEquals("PAID", order.status);
        assertTrue(leftover.consumed);

        h.game().finish();
        h.settle();
        assertNull(h.game());
        assertEquals("fail: billing service disconnected", checkOrder(h));
    }
}
