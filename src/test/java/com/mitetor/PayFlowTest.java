/*
 * Runs pay with store type 0 through PayGame and checks the ULU server side. An unpaid order fails
 * the pay and leaves an UNPAID order that holds the callback data. The product query returns
 * prices. PayFlow.checkOrder is tried against a known order, an unknown one and an unreachable
 * server, and each outcome is read from the failures the game logged.
 */
package com.mitetor;

import com.mitetor.utils.Constants;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.UluBackend;

import java.util.Arrays;

import static com.mitetor.PayGame.*;
import static org.junit.Assert.*;

/** Pay with store type 0 (PayFlow, the ULU server only) and its product list. */
@RunWith(AppRunner.class)
public class PayFlowTest {

    @Test
    public void unpaidOrderFailsThePay() throws Exception {
        AppHarness h = start("0");
        assertEquals("Request failed, please try again.", payFails(h, "p2", "cb-1"));
        UluBackend.Order order = h.server().orders().get(0);   // the server took it: signed and known
        assertEquals("p2", order.productId);
        assertEquals("UNPAID", order.status);
        assertTrue(order.request.contains("\"extraData\":\"cb-1\""));
        assertFalse(h.unityMessages().toString().contains("JD_ON_PAY_RESULT"));

        assertEquals("p1=0.99 USD,p2=4.99 USD", products(h, "p1", "p2"));

        // An order check reaches the server: a known order passes, an unknown one fails the pay.
        PayFlow.getInstance().checkOrder("{\"orderId\":\"" + order.orderId + "\"}");
        // A known order passes quietly: PayFlow's dialog is dismissed and no new failure is
        // logged.
        assertTrue(h.idleUntil(() -> !PayFlow.getInstance().dialog.isShowing(), 5000));
        PayFlow.getInstance().checkOrder("{\"orderId\":\"none\"}");
        assertTrue(h.idleUntil(() -> payFails().size() == 2, 5000));
        // subList drops the first failure, from the unpaid order, leaving only the unknown order's
        // message.
        assertEquals(Arrays.asList("Request failed (code 5)."), payFails().subList(1, payFails().size()));

        // A check that gets no answer is tried 5 times, 5 s apart, then fails the pay.
        Constants.checkOrderUrl = "http://127.0.0.1:1/order/check";
        PayFlow.getInstance().checkOrder("{}");
        // Each round idles the app, then advances the clock by 5 so that the next retry can fire;
        // five rounds cover the five tries.
        for (int i = 0; i < 5; i++) {
            h.idleFor(500);
            h.passTime(5);
        }
        assertTrue(h.idleUntil(() -> payFails().size() == 3, 5000));
        assertEquals("Network error, please try again.", payFails().get(2));
    }
}
