/*
 * Connects a page's script and native Java code through a message bridge. Native calls go through
 * callHandler, which builds a JSON message and either queues it in startupMessages or evaluates it
 * into the page through dispatchMessage. Page calls arrive on send, move to the main thread and
 * are routed by handleMessageFromPage to a waiting JsCallback or to a registered BridgeHandler.
 * The nested BridgeWebViewClient drives the load cycle: onPageLoadStarted reopens the queue, and
 * onPageLoadFinished injects PAGE_SCRIPT, marks the bridge ready and flushes the queue in order.
 * callHandler, send and replies all do their work on the main thread through runOnMain.
 */
package com.zaldevel.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Web view that connects page script and native handlers.
 *
 * Once a page has loaded, the page script below is injected; it defines
 * window.WebViewJavascriptBridge with callHandler(name, data, function(reply){}) and
 * registerHandler(name, function(data, respond){}). Messages are JSON text:
 * page to native {"handlerName", "data", "callbackId"} through the "send" method of the
 * interface named INTERFACE_NAME, and replies {"responseId", "responseData"}; native to page the
 * same two shapes through WebViewJavascriptBridge._handleMessageFromNative. Data and replies are
 * always strings. A call to a handler that is missing or throws is answered with
 * {"handler_exception": message}; the page script also reports such a call to the native
 * "jsHandlerException" handler with {"handlerName", "exception"}.
 *
 * Handlers run on the main thread, and every message to the page is sent from it.
 */
public class BridgeWebView extends WebView {
	private static final String TAG = BridgeWebView.class.getSimpleName();

	/** Name under which the page sees the native side. */
	public static final String INTERFACE_NAME = "BridgeNative";

	/**
	 * The opening check keeps the first bridge and the handlers the page registered when the
	 * script is injected again on the same document. The respond closure clears callbackId after
	 * its first use, so a page handler replies at most once. If the handler already replied and
	 * then throws, the handler_exception reply is dropped, but jsHandlerException is still
	 * reported. asText turns objects into JSON text, so data and replies always cross as strings.
	 */
	private static final String PAGE_SCRIPT = "(function() {\n"
			+ "  if (window.WebViewJavascriptBridge) { return; }\n"
			+ "  var nativeSide = window." + INTERFACE_NAME + ";\n"
			+ "  var messageHandlers = {};\n"
			+ "  var responseCallbacks = {};\n"
			+ "  var uniqueId = 1;\n"
			+ "  function asText(value) {\n"
			+ "    if (value === undefined || value === null) { return ''; }\n"
			+ "    return (typeof value === 'string') ? value : JSON.stringify(value);\n"
			+ "  }\n"
			+ "  function send(message) { nativeSide.send(JSON.stringify(message)); }\n"
			+ "  function callHandler(handlerName, data, responseCallback) {\n"
			+ "    var message = { handlerName: handlerName, data: asText(data) };\n"
			+ "    if (responseCallback) {\n"
			+ "      var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();\n"
			+ "      responseCallbacks[callbackId] = responseCallback;\n"
			+ "      message.callbackId = callbackId;\n"
			+ "    }\n"
			+ "    send(message);\n"
			+ "  }\n"
			+ "  function registerHandler(handlerName, handler) { messageHandlers[handlerName] = handler; }\n"
			+ "  function _handleMessageFromNative(messageJSON) {\n"
			+ "    var message = JSON.parse(messageJSON);\n"
			+ "    if (message.responseId) {\n"
			+ "      var responseCallback = responseCallbacks[message.responseId];\n"
			+ "      if (responseCallback) {\n"
			+ "        delete responseCallbacks[message.responseId];\n"
			+ "        responseCallback(message.responseData);\n"
			+ "      }\n"
			+ "      return;\n"
			+ "    }\n"
			+ "    var callbackId = message.callbackId;\n"
			+ "    var respond = function(responseData) {\n"
			+ "      if (!callbackId) { return; }\n"
			+ "      send({ responseId: callbackId, responseData: asText(responseData) });\n"
			+ "      callbackId = null;\n"
			+ "    };\n"
			+ "    try {\n"
			+ "      var handler = messageHandlers[message.handlerName];\n"
			+ "      if (!handler) { throw new Error('no handler: ' + message.handlerName); }\n"
			+ "      handler(message.data, respond);\n"
			+ "    } catch (e) {\n"
			+ "      var text = String((e && e.message) || e);\n"
			+ "      respond(JSON.stringify({ handler_exception: text }));\n"
			+ "      callHandler('jsHandlerException', JSON.stringify({ handlerName: message.handlerName, exception: text }));\n"
			+ "    }\n"
			+ "  }\n"
			+ "  window.WebViewJavascriptBridge = {\n"
			+ "    callHandler: callHandler,\n"
			+ "    registerHandler: registerHandler,\n"
			+ "    _handleMessageFromNative: _handleMessageFromNative\n"
			+ "  };\n"
			+ "  var readyEvent = document.createEvent('Events');\n"
			+ "  readyEvent.initEvent('WebViewJavascriptBridgeReady');\n"
			+ "  document.dispatchEvent(readyEvent);\n"
			+ "})();";

	/**
	 * Posts work from the thread that calls send, or from other callers, onto the main looper.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Looked up by the handlerName of each page call; a name with no entry is answered with a
	 * handler_exception reply.
	 */
	private final HashMap<String, BridgeHandler> handlers = new HashMap<>();
	/**
	 * Native callbacks waiting for a page reply, keyed by the callbackId sent out. An entry is
	 * removed when its reply arrives and stays if the page never replies.
	 */
	private final HashMap<String, JsCallback> responseCallbacks = new HashMap<>();
	/** Calls to the page made before its script is in place; sent once it is. */
	private List<JSONObject> startupMessages = new ArrayList<>();
	/**
	 * Pre-incremented, so the first callback id is "java_cb_1_" followed by the current
	 * milliseconds.
	 */
	private long uniqueId = 0;
	/**
	 * Cleared at each load start and set right after the script is injected.
	 */
	private boolean bridgeReady = false;

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public BridgeWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, INTERFACE_NAME);
		// Injection and queue flushing depend on this client type. A client that does not extend
		// BridgeWebViewClient leaves bridgeReady false, and later calls stay queued.
		setWebViewClient(new BridgeWebViewClient());
	}

	/**
	 * Handles the page's calls named handlerName; a later registration under the same name
	 * replaces the earlier one.
	 */
	public void registerHandler(String handlerName, BridgeHandler handler) {
		handlers.put(handlerName, handler);
	}

	/**
	 * Calls the page handler handlerName with data; callback (may be null) gets its reply.
	 */
	public void callHandler(final String handlerName, final String data, final JsCallback callback) {
		// Done on the main thread so that the id counter, the callback map and the queue are
		// changed in one place, in call order.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				JSONObject message = new JSONObject();
				try {
					message.put("handlerName", handlerName);
					// Null data is sent as an empty string, matching what the page script's asText
					// does.
					message.put("data", data == null ? "" : data);
					if (callback != null) {
						// For example, the third call that has a callback gets "java_cb_3_" plus
						// the current time in milliseconds.
						String callbackId = "java_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
						responseCallbacks.put(callbackId, callback);
						message.put("callbackId", callbackId);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// startupMessages is non-null from construction, and from each load start until
				// injection. During that time messages wait rather than reach a page that lacks
				// WebViewJavascriptBridge.
				if (startupMessages != null) {
					startupMessages.add(message);
				} else {
					dispatchMessage(message);
				}
			}
		});
	}

	/**
	 * True once the page script has been injected into the loaded page.
	 */
	public boolean isBridgeReady() {
		return bridgeReady;
	}

	/**
	 * Entry for the page script; may be called on any thread.
	 */
	@JavascriptInterface
	public void send(final String messageJSON) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				handleMessageFromPage(messageJSON);
			}
		});
	}

	/**
	 * Runs on the main thread. A message with a non-empty responseId is a reply to a native call;
	 * any other message is a page call.
	 */
	private void handleMessageFromPage(String messageJSON) {
		JSONObject message;
		try {
			message = new JSONObject(messageJSON);
		} catch (Exception e) {
			Log.w(TAG, "malformed bridge message: " + messageJSON);
			return;
		}

		// A reply to an earlier native call
		String responseId = message.optString("responseId", "");
		// A reply with an unknown or already used id is ignored. Because remove takes the entry
		// out, each callback fires at most once.
		if (responseId.length() > 0) {
			JsCallback callback = responseCallbacks.remove(responseId);
			if (callback != null) {
				// textOf turns a missing value or JSON null into "" and any other value into its
				// text; a nested object becomes its JSON.
				callback.onResult(textOf(message.opt("responseData")));
			}
			return;
		}

		final String handlerName = message.optString("handlerName", "");
		String data = textOf(message.opt("data"));
		// An empty callbackId means the page passed no callback, so the reply below sends nothing.
		final String callbackId = message.optString("callbackId", "");
		// May be called from any thread, and later than the handler's return, because it posts
		// back to the main thread before dispatching. Each call sends a response; the page acts
		// only on the first, because it deletes its callback then.
		JsCallback reply = new JsCallback() {
			@Override
			public void onResult(final String result) {
				if (callbackId.length() == 0) {
					return;
				}
				runOnMain(new Runnable() {
					@Override
					public void run() {
						JSONObject response = new JSONObject();
						try {
							response.put("responseId", callbackId);
							response.put("responseData", result == null ? "" : result);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						dispatchMessage(response);
					}
				});
			}
		};

		// A missing handler is logged and answered with, for example, {"handler_exception":"no
		// handler: foo"}.
		BridgeHandler handler = handlers.get(handlerName);
		if (handler == null) {
			Log.w(TAG, "no native handler: " + handlerName);
			reply.onResult(handlerException("no handler: " + handlerName));
			return;
		}
		try {
			// dispatch sees the name first. Only when it returns false does handle get the data,
			// so a handler can serve several names.
			if (!handler.dispatch(handlerName, data, reply)) {
				handler.handle(data, reply);
			}
		} catch (Exception e) {
			// Only exceptions thrown during the call are caught. String.valueOf(e) yields the
			// class name and message, such as "java.lang.IllegalStateException: x", which is
			// wrapped in a handler_exception reply.
			Log.e(TAG, "native handler " + handlerName + " failed", e);
			reply.onResult(handlerException(String.valueOf(e)));
		}
	}

	private static String textOf(Object value) {
		// JSONObject.NULL is checked separately because opt returns it, not null, for a JSON null
		// value.
		return (value == null || value == JSONObject.NULL) ? "" : value.toString();
	}

	/**
	 * Builds the handler_exception reply text. If put fails, a fixed JSON literal with an empty
	 * message is returned instead.
	 */
	private static String handlerException(String text) {
		try {
			JSONObject o = new JSONObject();
			o.put("handler_exception", text);
			return o.toString();
		} catch (Exception e) {
			return "{\"handler_exception\":\"\"}";
		}
	}

	/**
	 * JSONObject.quote turns the JSON text into a script string literal, so the page receives text
	 * that it parses itself. For example, {"a":1} becomes "{\"a\":1}". evaluateJavascript must run
	 * on the main thread, and its result is ignored.
	 */
	private void dispatchMessage(JSONObject message) {
		evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
				+ JSONObject.quote(message.toString()) + ");", null);
	}

	/**
	 * On the main thread the work runs at once, inline; from other threads it is posted, and
	 * posted tasks run in the order they were posted.
	 */
	private void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	/**
	 * Reopens the queue only if it was flushed, so messages queued before the first load finished
	 * are kept.
	 */
	void onPageLoadStarted() {
		bridgeReady = false;
		if (startupMessages == null) {
			startupMessages = new ArrayList<>();
		}
	}

	void onPageLoadFinished() {
		// The script is evaluated before the queued messages so that they are dispatched after the
		// bridge is defined.
		evaluateJavascript(PAGE_SCRIPT, null);
		bridgeReady = true;
		List<JSONObject> pending = startupMessages;
		// Set to null before flushing, so calls made from now on go straight to the page.
		startupMessages = null;
		if (pending != null) {
			for (JSONObject message : pending) {
				dispatchMessage(message);
			}
		}
	}

	/**
	 * Keeps the bridge in step with page loads; a client set on a BridgeWebView should extend it
	 * and call through.
	 */
	public static class BridgeWebViewClient extends WebViewClient {
		/**
		 * Calls through to the superclass, then resets the bridge for the new document; subclasses
		 * must call super to keep this.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (view instanceof BridgeWebView) {
				((BridgeWebView) view).onPageLoadStarted();
			}
		}

		/**
		 * Calls through to the superclass, then injects the script and flushes queued calls; an
		 * override that skips super leaves the bridge unready.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (view instanceof BridgeWebView) {
				((BridgeWebView) view).onPageLoadFinished();
			}
		}
	}
}
