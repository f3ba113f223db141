/*
 * Helpers shared by the ULU login tests, all working on one AppHarness. start waits for the init
 * message. Dialogs are found by title among the showing dialogs, and taps and typing act on the
 * front-most window. Logins are detected by counting JD_ON_AUTH_RESULT messages before and after
 * an action, so a caller takes the count first and passes it to awaitLogin.
 */
package com.mitetor;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.mitetor.utils.HttpUtils;
import harness.AppHarness;
import java.util.List;

/** Shared steps of the ULU tests: start the game, open the login dialog, type into fields, log in as a guest. */
final class Ulu {
    static AppHarness start() {
        AppHarness h = new AppHarness();
        h.startGame();
        assertTrue(h.idleUntil(() -> count(h, "JD_ON_RESULT") > 0, 20000));
        return h;
    }

    /**
     * Counts messages that contain text, so callers can pass a tag alone or a tag followed by the
     * start of its payload.
     */
    static int count(AppHarness h, String text) {
        int n = 0;
        for (String m : h.unityMessages()) if (m.contains(text)) n++;
        return n;
    }

    /** The showing dialog with this title, or null. */
    static Dialog dialog(AppHarness h, String title) {
        // Matched on the start of describeDialog's text, with the title in quotes; the first
        // showing dialog that matches wins.
        for (Dialog d : h.showingDialogs()) if (AppHarness.describeDialog(d).startsWith("Dialog \"" + title + "\"")) return d;
        return null;
    }

    static void await(AppHarness h, String title) {
        assertTrue(title, h.idleUntil(() -> dialog(h, title) != null, 10000));
    }

    static void openLogin(AppHarness h) throws Exception {
        h.call("JD_Login");
        await(h, "Account Login");
    }

    /** Presses text in the front-most window and runs the app until it is quiet. */
    static void tap(AppHarness h, String text) {
        assertTrue(text, h.tap(text));
        h.settle(300, 10000);
    }

    /** Types into the front-most window's field whose hint starts with hint. */
    static void type(AppHarness h, String hint, String text) {
        assertTrue(hint, type(h.frontWindow(), hint, text));
    }

    private static boolean type(View v, String hint, String text) {
        // String.valueOf turns a field with no hint into the text "null" instead of throwing.
        if (v instanceof EditText && String.valueOf(((EditText) v).getHint()).startsWith(hint)) {
            ((EditText) v).setText(text);
            return true;
        }
        // Searches depth-first through the children; the first field that matches is filled and
        // the search stops.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (type(((ViewGroup) v).getChildAt(i), hint, text)) return true;
        }
        return false;
    }

    /** Presses text and waits for the toast it brings; returns its text. */
    static String tapForToast(AppHarness h, String text) {
        // The toast count is taken before the tap so the wait ends on a toast this tap caused; the
        // newest toast is returned.
        int n = h.toasts().size();
        assertTrue(text, h.tap(text));
        assertTrue(h.idleUntil(() -> h.toasts().size() > n, 10000));
        h.settle(300, 10000);
        return h.toasts().get(h.toasts().size() - 1);
    }

    static Intent lastStarted(AppHarness h) {
        List<AppHarness.Started> started = h.started();
        // Returns the most recent start; the list must not be empty.
        return started.get(started.size() - 1).intent;
    }

    /** Makes an email account on the server with the SDK's own signed register request; returns its uid. */
    static String account(String email, String password) throws Exception {
        String body = MiteTorCore.getInstance().buildRequestBody("register", 2, email, password, null, null).toString();
        // The greedy pattern keeps the digits after the last "uid" in the response; if nothing
        // matches, replaceAll returns the whole response unchanged.
        return HttpUtils.post(body, HttpUtils.requestUrl, false).replaceAll(".*uid[^0-9]+([0-9]+).*", "$1");
    }

    /** Waits for one more login, authorised by Fusion (before: the JD_ON_AUTH_RESULT count), and returns its ULU uid. */
    static String awaitLogin(AppHarness h, int before) {
        // The count includes the start of a successful payload, so an auth result that failed
        // doesn't end the wait.
        assertTrue(h.idleUntil(() -> count(h, "JD_ON_AUTH_RESULT|{\"suc\":true") > before, 10000));
        String last = "";
        for (String m : h.unityMessages()) if (m.contains("JD_ON_AUTH_RESULT")) last = m;
        // For a message such as JD_ON_AUTH_RESULT|{"suc":true,"uid":"42"} this gives 42; the next
        // assert rejects anything that isn't all digits.
        String uid = last.replaceAll(".*uid[^0-9]+([0-9]+).*", "$1");
        assertTrue(last, uid.matches("[0-9]+"));
        return uid;
    }

    static String guestLogin(AppHarness h) throws Exception {
        // Counted before the dialog opens, so only this login's result can satisfy awaitLogin.
        int before = count(h, "JD_ON_AUTH_RESULT");
        openLogin(h);
        tap(h, "Guest");
        return awaitLogin(h, before);
    }
}
