/*
 * Checks that a pending request replaced or cancelled through SequenceNumber never gets its
 * answer. Two login results of type 4 are fed to FusionSDK in a row. A pay for p1 then has its
 * pending request cancelled before a second pay, for p2, runs through JD_Pay. The asserts count
 * the auth results Unity received and the orders the test server took, so only the p2 pay may
 * reach the server.
 */
package com.galsavan.android.fusion.open.network;

import com.android.billingclient.api.BillingClient;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.network.GameSteps;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;

import harness.AppHarness;
import harness.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** A new auth cancels the pending auth; cancelRequest(6) cancels a pending pay. */
@RunWith(AppRunner.class)
public class SequenceNumberTest {

    @Test
    public void cancelledRequestsOfATypeNeverAnswer() throws Exception {
        AppHarness h = new AppHarness();
        GameSteps.start(h);
        JSONObject login = new JSONObject(GameSteps.login(h).getString("extension"));
        FusionSDK sdk = FusionSDK.getInstance();
        sdk.onLoginResult(4, "success", "{\"uid\":\"1\",\"token\":\"forged\"}");
        sdk.onLoginResult(4, "success", login.toString());       // cancels the first (type 4)

        PaymentParameters p = new PaymentParameters();
        p.setProductId("p1");
        p.setPrice(600);
        sdk.pay(h.game(), p);
        // Cancelled before the store is marked paid, so the p1 pay should never create an order;
        // the single order asserted below must be the p2 one.
        SequenceNumber.getInstance().cancelRequest(6);             // the pay's sdk/time request
        BillingClient.setPaid(true);
        h.call("JD_Pay", "p2", "Gem", "300 gems", "3000", "300", "Gem", "7", "S7", "r1", "Rolf", "3", "x", "1", "cb", "");
        assertTrue(h.awaitUnity("JD_ON_PAY_RESULT", 30000));

        // Both login results produce an auth message to Unity, and the later one, built from the
        // real login extension, must report suc true.
        assertEquals(2, GameSteps.unity(h, "JD_ON_AUTH_RESULT").size());
        assertTrue(GameSteps.unity(h, "JD_ON_AUTH_RESULT").get(1).getBoolean("suc"));
        assertEquals(1, h.server().fusionOrders().size());
        assertEquals("p2", h.server().fusionOrders().get(0).get("productid"));
    }
}
