/*
 * Drives the login dialogs into two failures and checks which dialog each leaves on screen.
 * Registering an email that Ulu.account already created gets the server's error as a toast, and
 * the registration dialog stays. Pointing HttpUtils.requestUrl at an address where requests fail
 * makes the guest login show a generic toast. Afterwards only the login dialog remains and the
 * game never hears JD_ON_LOGIN_RESULT.
 */
package com.mitetor;

import static org.junit.Assert.*;

import com.mitetor.utils.HttpUtils;
import harness.AppHarness;
import harness.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** handleResponse's error paths: a server error status keeps the registration dialog; no answer keeps the login dialog. */
@RunWith(AppRunner.class)
public class UluLoginErrorsTest {
    @Test
    public void errorsKeepTheDialogOpen() throws Exception {
        AppHarness h = Ulu.start();
        Ulu.account("taken@example.com", "secret123");
        Ulu.openLogin(h);
        Ulu.tap(h, "Register");
        Ulu.type(h, "Email", "taken@example.com");
        Ulu.type(h, "Password", "another12");
        Ulu.type(h, "Confirm", "another12");
        Ulu.tap(h, "I agree to the");
        assertEquals("email already registered", Ulu.tapForToast(h, "Sign up"));
        assertNotNull(Ulu.dialog(h, "Create Account"));
        assertNull(Ulu.dialog(h, "Account Login"));

        Ulu.tap(h, "Back");
        Ulu.await(h, "Account Login");
        String url = HttpUtils.requestUrl;
        HttpUtils.requestUrl = "http://127.0.0.1:9/ulu/user/login";
        assertEquals("Request failed, please try again.", Ulu.tapForToast(h, "Guest"));
        // Restored right after the failed tap so that later requests in the same process reach the
        // server again.
        HttpUtils.requestUrl = url;
        assertNotNull(Ulu.dialog(h, "Account Login"));
        assertEquals(1, h.showingDialogs().size());
        assertEquals(0, Ulu.count(h, "JD_ON_LOGIN_RESULT"));
    }
}
