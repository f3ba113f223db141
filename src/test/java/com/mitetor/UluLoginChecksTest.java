/*
 * Walks the login and registration forms through invalid input and checks each toast, which fixes
 * the order of the checks. On login the email is checked before the password length. On sign-up
 * the agreement comes first, then the email, then matching passwords, then the length. The dialog
 * still showing, and no login result after a pause, show that nothing was sent.
 */
package com.mitetor;

import static org.junit.Assert.*;

import harness.AppHarness;
import harness.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules of $2/$16 (third-party buttons), $15 (email login) and $10/$6 (registration): each check's message, in their order; nothing is sent. */
@RunWith(AppRunner.class)
public class UluLoginChecksTest {
    @Test
    public void checksRunInOrder() throws Exception {
        AppHarness h = Ulu.start();
        Ulu.openLogin(h);
        assertEquals("Third-party login is not available.", Ulu.tapForToast(h, "Google"));
        assertEquals("Third-party login is not available.", Ulu.tapForToast(h, "Facebook"));
        // The invalid email is reported even though the password is also too short, so the email
        // check runs first.
        form(h, "ann@", "short", null);
        assertEquals("Please enter a valid email address.", Ulu.tapForToast(h, "Login"));
        // The value is nine characters long counting its spaces, yet it still gets the length
        // message.
        form(h, "ann@example.com", " abc1234 ", null);
        assertEquals("The password must have at least 8 characters.", Ulu.tapForToast(h, "Login"));

        Ulu.tap(h, "Register");
        Ulu.await(h, "Create Account");
        form(h, "ann@", "abc", "abd");
        assertEquals("Please agree to the User Agreement.", Ulu.tapForToast(h, "Sign up"));
        Ulu.tap(h, "I agree to the");
        assertEquals("Please enter a valid email address.", Ulu.tapForToast(h, "Sign up"));
        form(h, "ann@example.com", "abc", "abd");
        assertEquals("The passwords do not match.", Ulu.tapForToast(h, "Sign up"));
        form(h, "ann@example.com", "abc", "abc");
        assertEquals("The password must have at least 8 characters.", Ulu.tapForToast(h, "Sign up"));
        // Tapping the agreement again unchecks it, so a form that passes every other check fails
        // on the agreement.
        Ulu.tap(h, "I agree to the");
        form(h, "ann@example.com", "abcdefgh", "abcdefgh");
        assertEquals("Please agree to the User Agreement.", Ulu.tapForToast(h, "Sign up"));

        assertNotNull(Ulu.dialog(h, "Create Account"));
        h.idleFor(500);
        assertEquals(0, Ulu.count(h, "JD_ON_LOGIN_RESULT"));
    }

    /**
     * A null confirm leaves the confirm field untouched, for forms where it isn't used.
     */
    private static void form(AppHarness h, String email, String password, String confirm) {
        Ulu.type(h, "Email", email);
        Ulu.type(h, "Password", password);
        if (confirm != null) Ulu.type(h, "Confirm", confirm);
    }
}
