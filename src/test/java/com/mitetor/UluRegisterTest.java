/*
 * Walks the registration dialog from end to end. Register replaces the login dialog and Back
 * brings it back, the agreement link opens WebviewActivity on the policy page, and a filled form
 * with the box ticked signs up and logs in. The two dialogs swap rather than stack, so each step
 * checks that the other one is gone.
 */
package com.mitetor;

import static org.junit.Assert.*;

import android.content.Intent;
import com.mitetor.ui.WebviewActivity;
import harness.AppHarness;
import harness.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Register → registration dialog (Back, agreement page, tick box) → Sign up → registered and logged in. */
@RunWith(AppRunner.class)
public class UluRegisterTest {
    @Test
    public void registerOpensAgreementAndLogsIn() throws Exception {
        AppHarness h = Ulu.start();
        Ulu.openLogin(h);
        Ulu.tap(h, "Register");
        Ulu.await(h, "Create Account");
        assertNull(Ulu.dialog(h, "Account Login"));
        Ulu.tap(h, "Back");
        Ulu.await(h, "Account Login");
        assertNull(Ulu.dialog(h, "Create Account"));
        Ulu.tap(h, "Register");

        Ulu.tap(h, "User Agreement");
        Intent page = Ulu.lastStarted(h);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18321/ulu/policyen.html", page.getStringExtra("url"));
        // The page title travels under the extra key spelled "tittle", so the test reads that
        // exact key.
        assertEquals("User Agreement", page.getStringExtra("tittle"));
        // Closing the page must return to the registration dialog with the form still available.
        Ulu.tap(h, "Close");

        Ulu.await(h, "Create Account");
        Ulu.type(h, "Email", "reg@example.com");
        Ulu.type(h, "Password", "register1");
        Ulu.type(h, "Confirm", "register1");
        Ulu.tap(h, "I agree to the");
        Ulu.tap(h, "Sign up");
        Ulu.awaitLogin(h, 0);
        assertNull(Ulu.dialog(h, "Create Account"));
    }
}
