/*
 * Checks that a server package whose version code is not above the app's own lets the init chain
 * finish and reach Unity, and that the upgrade dialog is never shown.
 */
package com.sydevo.android.upgrade;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertTrue;

/** The upgrade check in the init chain; no newer package (event 65283) lets init go on. */
@RunWith(AppRunner.class)
public class UpgradeCheckTest {
    @Test
    public void packageNotNewerThanTheAppLetsInitGoOn() {
        AppHarness h = new AppHarness();
        h.server().setUpgradePackage(new byte[8192], 1, "1.0"); // the app itself is versionCode 1
        h.startGame();
        // Init counts as finished once any message sent to Unity contains JD_ON_RESULT.
        assertTrue(h.idleUntil(() -> h.unityMessages().toString().contains("JD_ON_RESULT"), 120000));
        assertTrue(h.showingDialogs().stream().noneMatch(d -> d instanceof UpgradeDialog));
    }
}
