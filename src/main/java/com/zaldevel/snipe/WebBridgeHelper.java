/*
 * Registers the JS bridge handlers shared by the web windows, including a key/value store kept in
 * memory for the helper's lifetime. One LocalStorageHandler instance is registered under four
 * names and routes each call by its handler name to contains, get, set or remove. Each operation
 * reads key and value from the call's JSON. registerStorageHandlers seeds the map from the given
 * params, so it must run before the page uses storage.
 */
package com.zaldevel.snipe;

import android.app.Activity;
import android.text.TextUtils;

import com.galsavan.android.proguard.annotations.DoNotStrip;
import com.zaldevel.jsbridge.BridgeWebView;
import com.zaldevel.snipe.handlers.CopyToClipboardHandler;
import com.zaldevel.snipe.handlers.DeviceInfoHandler;
import com.zaldevel.snipe.handlers.DisplayInfoHandler;
import com.zaldevel.snipe.handlers.FusionParametersHandler;
import com.zaldevel.snipe.handlers.JsExceptionHandler;
import com.zaldevel.snipe.handlers.SdkVersionHandler;
import com.zaldevel.snipe.handlers.TipsHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBridgeHelper<T extends Activity> {
	private static final String TAG = WebBridgeHelper.class.getSimpleName();
	private WeakReference<T> activityRef = null;

	/**
	 * Each helper has its own map, so each window keeps separate storage, and nothing is written
	 * to disk.
	 */
	private HashMap<String, String> storage = new HashMap<>();

	public WebBridgeHelper(T activity) {
		this.activityRef = new WeakReference<>(activity);
	}

	private class LocalStorageHandler extends BridgeHandler {
		@Override
		public void handle(String data, com.zaldevel.jsbridge.JsCallback callback) {
		}

		@Override
		public boolean dispatch(String handlerName, String data, com.zaldevel.jsbridge.JsCallback callback) {
			// Empty or unknown names return false; the four known names return true.
			boolean returnValue = false;
			if (!TextUtils.isEmpty(handlerName)) {
				if (handlerName.equals("containsKey")) {
					returnValue = handleContainsKey(data, callback);
				} else if (handlerName.equals("getLocalStorage")) {
					returnValue = handleGetItem(data, callback);
				} else if (handlerName.equals("setLocalStorage")) {
					returnValue = handleSetItem(data, callback);
				} else if (handlerName.equals("remove")) {
					returnValue = handleRemove(data, callback);
				}
			}
			return returnValue;
		}

		/**
		 * Answers whether the key is in the storage.
		 */
		private boolean handleContainsKey(String data, com.zaldevel.jsbridge.JsCallback callback) {
			String key = "";
			String value = "";
			// Bad or missing JSON leaves the key empty, which answers contains as false.
			try {
				JSONObject o = new JSONObject(data);
				key = o.optString("key", "");
				value = o.optString("value", "");
			} catch (JSONException e) {

			}

			boolean containsKey = false;
			if (!TextUtils.isEmpty(key)) {
				containsKey = storage.containsKey(key);
			}

			// Build return string
			// {"key":"0001","contains": true}
			String returnValue = "";
			try {
				JSONObject o = new JSONObject();
				o.put("key", key);
				o.put("contains", containsKey);
				returnValue = o.toString();
			} catch (Exception e) {

			}

			callback.onResult(returnValue);

			return true;
		}

		/**
		 * Answers the stored value, or the given value when the key is not stored.
		 */
		private boolean handleGetItem(String data, com.zaldevel.jsbridge.JsCallback callback) {
			String key = "";
			String value = "";
			try {
				JSONObject o = new JSONObject(data);
				key = o.optString("key", "");
				value = o.optString("value", "");
			} catch (JSONException e) {

			}

			// The request's value is the fallback: with storage holding a=1, a request with key b
			// and value x answers x, and key a answers 1.
			if (!TextUtils.isEmpty(key)) {
				if (storage.containsKey(key)) {
					value = storage.get(key);
				}
			}

			// Build return string
			// {"key":"0001","value":"..."}
			String returnValue = "";
			try {
				JSONObject o = new JSONObject();
				o.put("key", key);
				o.put("value", value);
				returnValue = o.toString();
			} catch (Exception e) {

			}

			callback.onResult(returnValue);

			return true;
		}

		/**
		 * Stores the value under the key.
		 */
		private boolean handleSetItem(String data, com.zaldevel.jsbridge.JsCallback callback) {
			String key = "";
			String value = "";
			try {
				JSONObject o = new JSONObject(data);
				key = o.optString("key", "");
				value = o.optString("value", "");
			} catch (JSONException e) {

			}

			// An empty key is ignored and an existing key is overwritten; no answer goes to the
			// callback.
			if (!TextUtils.isEmpty(key)) {
				storage.put(key, value);
			}

			return true;
		}

		/**
		 * Removes the key from the storage.
		 */
		private boolean handleRemove(String data, com.zaldevel.jsbridge.JsCallback callback) {
			String key = "";
			String value = "";
			try {
				JSONObject o = new JSONObject(data);
				key = o.optString("key", "");
				value = o.optString("value", "");
			} catch (JSONException e) {

			}

			// Removing an absent key does nothing; no answer goes to the callback.
			if (!TextUtils.isEmpty(key)) {
				storage.remove(key);
			}

			return true;
		}
	}

	void registerStorageHandlers(BridgeWebView webView, HashMap<String, String> kv) {
		LocalStorageHandler handler = new LocalStorageHandler();
		// Params overwrite any stored entries that have the same key.
		storage.putAll(kv);

		// Register public handlers in WebView instance
		webView.registerHandler("containsKey", handler);
		webView.registerHandler("getLocalStorage", handler);
		webView.registerHandler("setLocalStorage", handler);
		webView.registerHandler("remove", handler);
	}

	@DoNotStrip
	public void registerHandlers(BridgeWebView webView) {
		// Register custom data handlers
		webView.registerHandler("jsHandlerException", new JsExceptionHandler());
		webView.registerHandler("toast", new TipsHandler());
		webView.registerHandler("copyToClipboard", new CopyToClipboardHandler());

		webView.registerHandler("getSDKVersion", new SdkVersionHandler());
		webView.registerHandler("getFusionParameters", new FusionParametersHandler());
		webView.registerHandler("getDeviceInfos", new DeviceInfoHandler());
		webView.registerHandler("getDisplayInfos", new DisplayInfoHandler());
	}
}
