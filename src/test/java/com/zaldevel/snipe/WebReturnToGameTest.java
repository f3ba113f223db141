/*
 * Opens the forum, sends returnToGame with status 3, and waits until the forum is destroyed and
 * the game is in front again. The status is the last argument in the log line; the middle argument
 * is 0 because no login is made in this test.
 */
package com.zaldevel.snipe;

import com.zenretor.sjsyTW.google.MainActivity;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** returnToGame {"status":N} closes the forum and reports FusionSDK.onActivityFinish(1, userId, N). */
@RunWith(AppRunner.class)
public class WebReturnToGameTest {
    @Test
    public void returnToGameClosesTheWindowWithItsStatus() throws Exception {
        AppHarness h = new AppHarness();
        CenterActivity c = Page.openForum(h);
        assertNull(Page.call(c, "returnToGame", "{\"status\":3}"));
        assertTrue(h.idleUntil(() -> c.isDestroyed() && h.front() instanceof MainActivity, 5000));
        assertTrue(Page.finishLogged("f(1, 0, 3)"));
    }
}
