/*
 * Forwards each payload unchanged to the shared EventPublisher as event 7. It does not parse the
 * data, read the held activity, or send a result through the callback.
 */
package com.zaldevel.snipe.handlers;

import android.app.Activity;

import com.galsavan.android.event.EventPublisher;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.BridgeHandler;

import java.lang.ref.WeakReference;

/**
 * 接收 JavaScript 穿透事件处理器
 */
public class EventForwardHandler<T extends Activity> extends BridgeHandler {
    private static final String TAG = EventForwardHandler.class.getSimpleName();

    private WeakReference<T> activityRef = null;

    public EventForwardHandler(T activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handle(String data, JsCallback callback) {
        EventPublisher.getInstance().publish(7, data);
    }
}
