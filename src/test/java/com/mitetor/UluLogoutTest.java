/*
 * Logs in as guest, asks the game bridge to log out and waits for JD_ON_LOGOUT. It then opens the
 * user centre: the page URL must carry an empty uid, which shows the session was cleared.
 */
package com.mitetor;

import static org.junit.Assert.*;

import android.net.Uri;
import harness.AppHarness;
import harness.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** JD_Logout → ULUManager.logout clears the session (the user centre gets no uid) → JD_ON_LOGOUT. */
@RunWith(AppRunner.class)
public class UluLogoutTest {
    @Test
    public void logoutClearsSessionAndTellsTheGame() throws Exception {
        AppHarness h = Ulu.start();
        Ulu.guestLogin(h);
        h.call("JD_Logout");
        assertTrue(h.idleUntil(() -> Ulu.count(h, "JD_ON_LOGOUT") > 0, 10000));
        h.call("JD_OpenUserCenter");
        h.settle(300, 10000);
        assertEquals("", Uri.parse(Ulu.lastStarted(h).getStringExtra("url")).getQueryParameter("uid"));
    }
}
