/*
 * Logs each payload reported by the page at info level, then publishes it unchanged as event 254.
 * No result is sent back through the callback.
 */
package com.zaldevel.snipe.handlers;

import android.util.Log;

import com.galsavan.android.event.EventPublisher;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.BridgeHandler;

/**
 * JavaScript exception handler for web window.
 */
public class JsExceptionHandler extends BridgeHandler {
    private static final String TAG = JsExceptionHandler.class.getSimpleName();

    @Override
    public void handle(String data, JsCallback callback) {
        Log.i(TAG, "##F II: JSHandlerException::onJSHandlerException: " + data);

        // 发布 JavaScript Handler 异常事件
        EventPublisher.getInstance().publish(254, data);
    }
}
