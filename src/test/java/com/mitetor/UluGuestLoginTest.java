/*
 * Logs in once as a guest and checks that the game got exactly one login result and that the login
 * dialog closed.
 */
package com.mitetor;

import static org.junit.Assert.*;

import harness.AppHarness;
import harness.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** JD_Login → login dialog → Guest → user/login → onLoginSuccess → login 4, then auth. */
@RunWith(AppRunner.class)
public class UluGuestLoginTest {
    @Test
    public void guestButtonLogsInAndAuthorises() throws Exception {
        AppHarness h = Ulu.start();
        // guestLogin has already asserted a successful auth result carrying a numeric uid.
        Ulu.guestLogin(h);
        assertEquals(1, Ulu.count(h, "JD_ON_LOGIN_RESULT"));
        assertNull(Ulu.dialog(h, "Account Login"));
    }
}
