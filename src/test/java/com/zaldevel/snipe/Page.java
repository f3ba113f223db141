/*
 * Plays the page side of a bridged web view in tests. It triggers onPageFinished so the bridge
 * injects its script, calls the bridge's JavaScript interface as page script would, and decodes
 * the last script the bridge evaluated back into a JSON message. call pairs a request with its
 * reply through a callback id, and answer replies to the native side's last request. press and
 * finishLogged inspect the window's views and the log.
 */
package com.zaldevel.snipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.jsbridge.BridgeWebView;

import harness.AppHarness;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page side of a web window: sends the bridge's page messages and reads what the bridge evaluates back. */
final class Page {
    /**
     * Counter for callback ids, shared across all pages and tests in the JVM; each call increments
     * it, giving cb_1, cb_2, and so on.
     */
    private static int ids;

    /** Starts the game, waits for its init, opens the forum and lets its page finish loading. */
    static CenterActivity openForum(AppHarness h) {
        h.startGame();
        assertTrue(h.awaitUnity("JD_ON_RESULT", 60000));
        FusionSDK.getInstance().openForum(h.game());
        assertTrue(h.idleUntil(() -> h.front() instanceof CenterActivity, 10000));
        // The new front activity is marked loaded before it is returned, so the bridge's script is
        // in place before the caller sends anything.
        return (CenterActivity) loaded(h.front());
    }

    static BridgeWebView web(Activity a) {
        // Reaches the web view through BaseActivity, so this works only for activities of that
        // type.
        return ((BaseActivity) a).webView;
    }

    /** The page finished loading (the bridge injects its script then). */
    static Activity loaded(Activity a) {
        BridgeWebView w = web(a);
        // Robolectric loads no page, so the client's onPageFinished is invoked here directly with
        // the view's current URL.
        shadowOf(w).getWebViewClient().onPageFinished(w, w.getUrl());
        return a;
    }

    /** The page's `send`, as the page script calls it. */
    static void send(Activity a, JSONObject message) throws Exception {
        // The interface object is looked up by its registered name, and its send(String) is called
        // by reflection, so the test needs no compile-time type for it.
        Object side = shadowOf(web(a)).getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
        side.getClass().getMethod("send", String.class).invoke(side, message.toString());
    }

    /** Calls a native handler; returns its reply, or null when none reached the page. */
    static String call(Activity a, String handler, String data) throws Exception {
        String id = "cb_" + (++ids);
        send(a, new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id));
        JSONObject m = last(a);
        // The reply counts only if the last evaluated message carries this call's id as
        // responseId. A handler that sends nothing leaves an older message in place, which gives
        // null.
        return m != null && id.equals(m.optString("responseId")) ? m.getString("responseData") : null;
    }

    /** The last message the bridge handed to the page script, or null. */
    static JSONObject last(Activity a) throws Exception {
        // Only the last evaluated script is kept, so a message is missed if the bridge evaluates
        // another one before this is read.
        String js = ((ShadowWebView) shadowOf(web(a))).getLastEvaluatedJavascript();
        String head = "WebViewJavascriptBridge._handleMessageFromNative(";
        if (js == null || !js.startsWith(head)) return null;
        // The argument is a JSON string literal holding the message. It is tokenized once to
        // unquote it, then parsed as an object; for example _handleMessageFromNative("{\"a\":1}")
        // yields {"a":1}. The slice ends at the last closing parenthesis.
        return new JSONObject((String) new JSONTokener(js.substring(head.length(), js.lastIndexOf(')'))).nextValue());
    }

    /** The page answers the native call it got last. */
    static void answer(Activity a, String reply) throws Exception {
        // The last message must be a native call that carries a callbackId; otherwise last returns
        // null or getString throws.
        send(a, new JSONObject().put("responseId", last(a).getString("callbackId")).put("responseData", reply));
    }

    /** Presses the i-th shown view with a click listener in the activity's window (layout order). */
    static void press(Activity a, int i) {
        // Index i counts visible views that have click listeners, in depth-first order from the
        // decor view.
        List<View> found = new ArrayList<>();
        buttons(a.getWindow().getDecorView(), found);
        found.get(i).performClick();
    }

    private static void buttons(View v, List<View> out) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.hasOnClickListeners()) out.add(v);
        // A web view's children are not searched, so only native controls such as the caption's
        // buttons are counted.
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** True when the native side logged FusionSDK.f with these arguments (onActivityFinish). */
    static boolean finishLogged(String call) {
        // Matches a log message under the fusion-jni tag by its suffix, for example f(1, 0, 3).
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fusion-jni")) {
            if (item.msg.endsWith(call)) return true;
        }
        return false;
    }
}
