/*
 * Checks the bind-email step a returning guest gets: after one guest login, logging out and
 * pressing Guest again shows Bind Email instead of Account Login. Cancel logs in as the same guest
 * uid. Bind with an email returns to the login dialog, and logging in with that email then gives
 * the guest's uid.
 */
package com.mitetor;

import static org.junit.Assert.*;

import harness.AppHarness;
import harness.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A guest without email gets the bind dialog; Cancel logs in as the guest; Bind returns to the login dialog. */
@RunWith(AppRunner.class)
public class UluBindEmailTest {
    @Test
    public void guestBindsEmail() throws Exception {
        AppHarness h = Ulu.start();
        String guest = Ulu.guestLogin(h);
        logoutAndPressGuest(h);
        int before = Ulu.count(h, "JD_ON_AUTH_RESULT");
        Ulu.tap(h, "Cancel");
        assertEquals(guest, Ulu.awaitLogin(h, before));

        logoutAndPressGuest(h);
        Ulu.type(h, "Email", "bind@example.com");
        Ulu.type(h, "Password", "bindpass1");
        Ulu.tap(h, "Bind");
        Ulu.await(h, "Account Login");
        assertNull(Ulu.dialog(h, "Bind Email"));

        before = Ulu.count(h, "JD_ON_AUTH_RESULT");
        Ulu.type(h, "Email", "bind@example.com");
        Ulu.type(h, "Password", "bindpass1");
        Ulu.tap(h, "Login");
        // Getting the guest's uid shows the email was bound to the guest account rather than used
        // to create a new one.
        assertEquals(guest, Ulu.awaitLogin(h, before));
    }

    private static void logoutAndPressGuest(AppHarness h) throws Exception {
        // Counted before logout, so the wait ends on this logout's message.
        int out = Ulu.count(h, "JD_ON_LOGOUT");
        h.call("JD_Logout");
        assertTrue(h.idleUntil(() -> Ulu.count(h, "JD_ON_LOGOUT") > out, 5000));
        Ulu.openLogin(h);
        Ulu.tap(h, "Guest");
        Ulu.await(h, "Bind Email");
        assertNull(Ulu.dialog(h, "Account Login"));
    }
}
