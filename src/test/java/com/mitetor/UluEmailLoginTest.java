/*
 * Creates an email account on the server, then logs in through the dialog. A wrong password gives
 * the server's message as a toast and keeps the dialog open. Close dismisses the dialog with a
 * cancel log line and no login result. The right password then logs in as the uid that was
 * created.
 */
package com.mitetor;

import static org.junit.Assert.*;

import com.zenretor.sjsyTW.google.MainActivity;
import harness.AppHarness;
import harness.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** Email login; a wrong password keeps the dialog with the server's error; Close → login 5; then a good login. */
@RunWith(AppRunner.class)
public class UluEmailLoginTest {
    @Test
    public void emailLoginErrorCloseAndSuccess() throws Exception {
        AppHarness h = Ulu.start();
        String uid = Ulu.account("ann@example.com", "secret123");
        Ulu.openLogin(h);
        Ulu.type(h, "Email", "ann@example.com");
        Ulu.type(h, "Password", "secret124");
        assertEquals("wrong password", Ulu.tapForToast(h, "Login"));
        assertNotNull(Ulu.dialog(h, "Account Login"));

        Ulu.tap(h, "Close");
        assertNull(Ulu.dialog(h, "Account Login"));
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.endsWith(": cancel")));
        assertEquals(0, Ulu.count(h, "JD_ON_LOGIN_RESULT"));

        Ulu.openLogin(h);
        Ulu.type(h, "Email", "ann@example.com");
        Ulu.type(h, "Password", "secret123");
        Ulu.tap(h, "Login");
        // 0 works as the earlier count because no auth result has reached the game before this
        // login.
        assertEquals(uid, Ulu.awaitLogin(h, 0));
    }
}
