package com.galsavan.android.fusion;

import static org.junit.Assert.assertTrue;

import com.galsavan.android.fusion.network.NetworkRequester;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** Rule: a failed configure request still lets init finish, with the configured zone (none: -1). */
@RunWith(AppRunner.class)
public class FusionConfigureFailTest {

    @Test
    public void initGoesOnWhenConfigureFails() {
        // Set before the game starts, so the configure request made during init already fails.
        NetworkRequester.setBaseUrl(StandInServer.BASE + "/gone/");
        AppHarness h = new AppHarness();
        h.startGame();
        assertTrue(h.awaitUnity("JD_ON_RESULT|{\"zone\":-1,\"desc\":\"\"}", 30000));
    }
}
