/*
 * Base for handlers the page can call; both methods default to doing nothing, so a subclass
 * overrides dispatch to serve several names, or handle to serve one.
 */
package com.zaldevel.snipe;

import com.zaldevel.jsbridge.JsCallback;

/**
 * A page-callable handler registered on a BridgeWebView. The bridge first offers the call to
 * dispatch, which sees the handler name; when that returns false, handle gets the data.
 */
public abstract class BridgeHandler {
	/**
	 * Does nothing unless overridden; the callback is not called.
	 */
	public void handle(String data, JsCallback callback) {
	}

	/**
	 * Returns true when the call was handled here, so handle is not called.
	 */
	public boolean dispatch(String handlerName, String data, JsCallback callback) {
		return false;
	}
}
