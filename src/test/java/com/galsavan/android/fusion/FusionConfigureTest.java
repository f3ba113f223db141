/*
 * Starts the game and checks that the zone the server assigned reached both Unity and FusionSDK.
 * It then reruns configure against a failing URL and waits until the zone resets to "-1" with an
 * empty description.
 */
package com.galsavan.android.fusion;

import com.galsavan.android.fusion.network.GameSteps;
import com.galsavan.android.fusion.network.NetworkRequester;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

import static org.junit.Assert.*;

/** Configure stores the zone the server assigns, and clears it when the request fails. */
@RunWith(AppRunner.class)
public class FusionConfigureTest {

    @Test
    public void configureStoresZoneAndClearsItOnError() throws Exception {
        AppHarness h = new AppHarness();
        GameSteps.start(h);
        assertEquals("{\"zone\":1,\"desc\":\"S1\"}", GameSteps.unity(h, "JD_ON_RESULT").get(0).toString());
        FusionSDK sdk = FusionSDK.getInstance();
        assertEquals("1", sdk.getZoneId());
        assertEquals("S1", sdk.getZoneDesc());

        NetworkRequester.setBaseUrl(StandInServer.BASE + "/nothing/");   // the server answers 404
        FusionSDK.configure(h.game());
        // configure answers asynchronously, so the test polls instead of checking right after the
        // call.
        assertTrue(h.idleUntil(() -> sdk.getZoneId().equals("-1"), 20000));
        assertEquals("", sdk.getZoneDesc());
    }
}
