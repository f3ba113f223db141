/*
 * Runs a web sub-window opened by CenterActivity. Its back, close and hardware back each finish it
 * and then publish a local event (4, 5 or 6) with a JSON action, which CenterActivity forwards to
 * its page. Its bridge gets the same storage and shared handlers as CenterActivity plus a webEvent
 * close handler, and onDestroy reports the finish to the SDK with code 2.
 */
package com.zaldevel.snipe;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.event.EventPublisher;
import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.snipe.handlers.CloseHandler;

import org.json.JSONObject;

public class ScaleActivity extends BaseActivity {
	private static final String TAG = ScaleActivity.class.getSimpleName();

	private WebBridgeHelper<ScaleActivity> bridge = null;

	@Override
	protected int getLayoutMode() {
		return 0;
	}

	@Override
	protected void onBackAction() {
		// finish only requests the close, so the event below is still published; if building the
		// JSON fails, the event carries an empty string.
		finish();

		// Publish local event
		String json = "";
		try {
			JSONObject o = new JSONObject();
			o.put("action", "back");
			json = o.toString();
		} catch (Exception e) {

		}
		// Event 4 is received by CenterActivity's event receiver.
		EventPublisher.getInstance().publish(4, json);
	}

	@Override
	protected void onCloseAction() {
		finish();

		// Publish local event
		String json = "";
		try {
			JSONObject o = new JSONObject();
			o.put("action", "close");
			json = o.toString();
		} catch (Exception e) {

		}
		// Event 5 carries the close action to CenterActivity.
		EventPublisher.getInstance().publish(5, json);
	}

	@Override
	protected void adjustLayoutForOrientation(Configuration newConfig) {
	}

	@Override
	protected View createContentView() {
		return super.createContentView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		FusionSDK.getInstance().onActivityFinish(2, settings.getUserId(), getReturnStatus());
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public static void startActivity(Context context, HashMapParcelable params, HashMapParcelable optional) {
		BaseActivity.startActivity(ScaleActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, context, params, optional);
	}

	@Override
	protected void initBridge() {
		super.initBridge();

		bridge = new WebBridgeHelper<>(this);

		// Seeds this window's own storage with its extra params.
		bridge.registerStorageHandlers(webView, extraParams.toHashMap());

		bridge.registerHandlers(webView);

		// Register custom handlers
		webView.registerHandler("webEvent", new CloseHandler<ScaleActivity>(this));
	}

	//// component methods

	private void notifyKeyboardBack() {
		finish();

		// Publish local event
		String json = "";
		try {
			JSONObject o = new JSONObject();
			o.put("action", "keyboardBack");
			json = o.toString();
		} catch (Exception e) {

		}
		EventPublisher.getInstance().publish(6, json);
	}

	//// override methods

	@Override
	public void onBackPressed() {
		// Unlike the back button, the hardware key publishes event 6 with action keyboardBack.
		notifyKeyboardBack();
	}
}
