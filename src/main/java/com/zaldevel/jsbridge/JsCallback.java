/*
 * Declares the single callback through which bridge replies arrive as text.
 */
package com.zaldevel.jsbridge;

/**
 * Receives the reply of a bridge call as text.
 */
public interface JsCallback {
	void onResult(String data);
}
