/*
 * Robolectric shadows that the console installs. Page catches every script the app evaluates in a
 * WebView and prints it. Once a non-message script has run, Page answers bridge calls for handlers
 * the page lacks by sending messages back through the app's JavaScript interface. Memory fills
 * ActivityManager's per-process memory from this JVM's heap.
 */
package harness;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zaldevel.jsbridge.BridgeWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowWebView;

/** The device's parts that Robolectric leaves out, for the console (GameConsole.Session's @Config). */
public final class ConsoleShadows {

    private ConsoleShadows() {
    }

    /**
     * The browser's part of a web view: prints every message the bridge hands to the page script, and
     * the bridge script being put in place. The stand-in server's pages register no handler of their own,
     * so, once the bridge script is in, each call into the page gets what that script answers for a
     * missing handler: {"handler_exception":"no handler: NAME"} and a jsHandlerException call.
     */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Any evaluated script that does not start with this prefix is counted as the bridge
         * script.
         */
        private static final String HEAD = "WebViewJavascriptBridge._handleMessageFromNative(";

        /**
         * Set by the first script that is not a message; until then messages are printed but get
         * no reply.
         */
        private boolean bridgeScript;

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Keeps ShadowWebView's own handling of the call before the console's printing.
            super.evaluateJavascript(script, callback);
            if (!script.startsWith(HEAD)) {
                bridgeScript = true;
                System.out.println("[to page] script of " + script.length() + " characters");
                return;
            }
            try {
                // Takes the text between HEAD and the last ')' and reads it as a JSON string
                // literal to get the message text. That text is then parsed as the message object.
                JSONObject message = new JSONObject((String) new JSONTokener(script.substring(HEAD.length(), script.lastIndexOf(')'))).nextValue());
                System.out.println("[to page] " + message);
                // Messages with a handlerName are calls from native code into the page; messages
                // without one, such as responses, get no answer.
                if (bridgeScript && message.has("handlerName")) {
                    String text = "no handler: " + message.getString("handlerName");
                    // A reply is owed only when the call carries a callbackId. Its responseData is
                    // the handler_exception object rendered as text, because bridge messages carry
                    // their data as strings.
                    String reply = !message.has("callbackId") ? null : new JSONObject().put("responseId", message.get("callbackId"))
                            .put("responseData", new JSONObject().put("handler_exception", text).toString()).toString();
                    String report = new JSONObject().put("handlerName", "jsHandlerException").put("data",
                            new JSONObject().put("handlerName", message.getString("handlerName")).put("exception", text).toString()).toString();
                    // Posted to the main looper rather than sent inline, so the answers arrive
                    // after evaluateJavascript has returned instead of inside it.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (reply != null) send(reply);
                        send(report);
                    });
                }
            } catch (JSONException e) {
                // A script whose argument is not a string-wrapped JSON object is printed as it
                // stands.
                System.out.println("[to page] " + script);
            }
        }

        /** The page's send, as its script calls the bridge. */
        void send(String message) {
            // Fetches the object the app registered under the bridge's interface name and calls
            // its send(String) by reflection, since its type is not visible here. A reflective
            // failure ends in an IllegalStateException.
            Object side = getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
            try {
                side.getClass().getMethod("send", String.class).invoke(side, message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The process memory of ActivityManager: this JVM's used heap stands for each process's PSS. */
    @Implements(ActivityManager.class)
    public static class Memory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Gives one entry per pid, each with the same value: the current used heap in KiB. For
            // example, 48 MiB in use gives dalvikPss 49152. The other fields of each entry stay
            // zero.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
            }
            return infos;
        }
    }
}
