/*
 * Runs a floating web window that talks to its page through a JS bridge and relays local events
 * between that page, the sub-windows it opens and the fusion SDK. initBridge seeds the bridge
 * storage from the extra params and registers the shared and window-specific handlers. The event
 * receiver is subscribed from onCreate until onDestroy. It forwards numbered events to page
 * handlers, opens a ScaleActivity for event 3, and for event 7 records a return status and closes.
 * Back, close and the hardware back key all go through handleBackPress, which asks the page first.
 * onDestroy reports the finish with code 1, the user id and the last return status.
 */
package com.zaldevel.snipe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.event.EventSubscribe;
import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.snipe.handlers.ActivityAliveHandler;
import com.zaldevel.snipe.handlers.EventForwardHandler;
import com.zaldevel.snipe.style.DensityUtils;

import org.json.JSONObject;

public class CenterActivity extends BaseActivity {
	private static final String TAG = CenterActivity.class.getSimpleName();

	/**
	 * Created in initBridge; it owns the in-memory storage the page reads and writes through the
	 * storage handlers.
	 */
	private WebBridgeHelper<CenterActivity> bridge = null;

	@Override
	protected int getLayoutMode() {
		return LAYOUT_MODE_FLOATING;
	}

	@Override
	protected void onBackAction() {
		handleBackPress();
	}

	@Override
	protected void onCloseAction() {
		handleBackPress();
	}

	@Override
	protected void adjustLayoutForOrientation(Configuration newConfig) {
		// A positive width and height from settings override the computed size in either
		// orientation; if either is zero or negative the computed default is used.
		int width =  settings.windowWidth();
		int height = settings.windowHeight();
		Log.i(TAG, "# II: Width: " + width + " Height: " + height);

		int screenWidth = DensityUtils.getScreenWidth(this);
		int defaultWidth = DensityUtils.dpToPx(this, 360.0f);
		// Margin kept free in portrait: 6% of the screen width, truncated, so a 1080 px screen
		// gives 64.
		int delta = (int) (screenWidth * .06f);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// With no attributes a fresh set is built; otherwise the existing set is reused, so
			// its other fields are kept.
			if (lp == null) {
				lp = new WindowManager.LayoutParams(defaultWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				lp.width = defaultWidth;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			}
			if (width > 0 && height > 0) {
				lp.width = width;
				lp.height = height;
			}
			getWindow().setAttributes(lp);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait
			WindowManager.LayoutParams lp = getWindow().getAttributes();

			// Only portrait narrows the 360 dp default so the margin stays free: if the screen is
			// 1080 px and the default also comes out at 1080 px, 1080 - 64 <= 1080 gives a width
			// of 1016.
			if (screenWidth - delta <= defaultWidth) {
				defaultWidth = screenWidth - delta;
			}

			if (lp == null) {
				lp = new WindowManager.LayoutParams(defaultWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				lp.width = defaultWidth;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			}
			if (width > 0 && height > 0) {
				lp.width = width;
				lp.height = height;
			}
			getWindow().setAttributes(lp);
		}
	}

	@Override
	protected View createContentView() {
		return super.createContentView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Register local event receiver
		registerEventReceiver(eventReceiver);
		// The receiver is subscribed before the base setup runs and unsubscribed in onDestroy, so
		// it stays attached for the whole life of the activity.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregister local event receiver
		unregisterEventReceiver(eventReceiver);

		// The status sent is the one stored by the event-7 handler, if such an event arrived
		// before the close.
		FusionSDK.getInstance().onActivityFinish(1, this.settings.getUserId(), getReturnStatus());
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
		// NEW_TASK lets a non-activity context start it; SINGLE_TOP reuses an instance already on
		// top of the task instead of stacking a second one.
		BaseActivity.startActivity(CenterActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, context, params, optional);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initBridge() {
		super.initBridge();

		bridge = new WebBridgeHelper<>(this);

		// Seeds the page storage with the activity's extra params before the page can call any
		// storage handler.
		bridge.registerStorageHandlers(webView, extraParams.toHashMap());

		bridge.registerHandlers(webView);

		// Register custom handlers
		webView.registerHandler("openWindow", new ActivityAliveHandler<CenterActivity>(this));
		webView.registerHandler("returnToGame", new EventForwardHandler<CenterActivity>(this));
	}

	//// local event listener

	EventReceiver eventReceiver = new EventReceiver() {
		// Passes the event on to the page's "webEventJs" handler
		@EventSubscribe(event = 2)
		void onParentWebEvent(final String json) {
			// The page's answer is ignored, so forwarding is fire and forget.
			callJsHandler("webEventJs", json, new com.zaldevel.jsbridge.JsCallback() {
				@Override
				public void onResult(String data) {
				}
			});
		}

		// Published by ScaleActivity on its back action
		@EventSubscribe(event = 4)
		void onUserBackSubWindow(final String json) {
			// Back, close and key-back from a sub-window all reach the same page handler; the JSON
			// action field, back, close or keyboardBack, tells them apart.
			callJsHandler("cUserWebEventJs", json, new com.zaldevel.jsbridge.JsCallback() {
				@Override
				public void onResult(String data) {
				}
			});
		}

		// Published by ScaleActivity on its close action
		@EventSubscribe(event = 5)
		void onUserCloseSubWindow(final String json) {
			callJsHandler("cUserWebEventJs", json, new com.zaldevel.jsbridge.JsCallback() {
				@Override
				public void onResult(String data) {
				}
			});
		}

		// Published by ScaleActivity when the back key is pressed
		@EventSubscribe(event = 6)
		void onUserKeyboardBackSubWindow(final String json) {
			callJsHandler("cUserWebEventJs", json, new com.zaldevel.jsbridge.JsCallback() {
				@Override
				public void onResult(String data) {
				}
			});
		}

		@EventSubscribe(event = 254)
		void onJSHandlerException(final String json) {
			try {
				JSONObject o = new JSONObject(json);
				String handlerName = o.optString("handlerName", "");
				"pUserWebEventJs".equals(handlerName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@EventSubscribe(event = 7)
		void onReturnGame(final String json) {
			try {
				JSONObject o = new JSONObject(json);
				// A missing or non-numeric status gives 0.
				int status = o.optInt("status", 0);
				setReturnStatus(status);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Finishes even when the JSON cannot be parsed; the return status then stays as it
			// was.
			finish();
		}

		// Opens a ScaleActivity window described by the JSON message
		@EventSubscribe(event = 3)
		void onOpenWindow(final String json) {
			try {
				// Any parse failure skips the whole step, so no window is opened.
				JSONObject o = new JSONObject(json);

				boolean showTitle = readBoolean(o, "showTitle", false);
				String title = o.optString("title", "");

				String referUrl = o.optString("referUrl", "");
				String method = o.optString("method", "");
				String url = o.optString("url", "");
				String postUrl = o.optString("postUrl", "");

				boolean showOptionalBack = readBoolean(o, "showOptionalBack", false);
				boolean showOptionalClose = readBoolean(o, "showOptionalClose", false);

				boolean showProgressbar = readBoolean(o, "showProgressbar", false);

				String whitelist = o.optString("whitelist", "");

				// Orientation defaults to portrait; any other value is passed on unchanged.
				int orientation = o.optInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				int optionalBackTopMargin = o.optInt("optionalBackTopMargin", 0);
				String optionalBackStateNormalColor = o.optString("optionalBackStateNormalColor", "#FFFF0000");
				String optionalBackStatePressedColor = o.optString("optionalBackStatePressedColor", "#FF007EA8");
				int optionalCloseTopMargin = o.optInt("optionalCloseTopMargin", 0);
				String optionalCloseStateNormalColor = o.optString("optionalCloseStateNormalColor", "#FFFF0000");
				String optionalCloseStatePressedColor = o.optString("optionalCloseStatePressedColor", "#FF007EA8");

				String para = o.optString("para", "");

				// General params
				HashMapParcelable windowParams = new HashMapParcelable();
				// Optional params
				HashMapParcelable windowOptional = new HashMapParcelable();

				// Shared settings go in first, then the window-specific entries below.
				settings.appendTo(windowParams);
				// Orientation
				windowParams.append("w.window.orientation", orientation);
				// User id
				windowParams.append("7", settings.getUserId());
				// Title
				windowParams.append("4", title);
				// Url
				windowParams.append("1", url);
				// Request method
				windowParams.append("3", method);
				// Show title
				windowParams.append("8", showTitle);
				// Show optional back
				windowParams.append("a", showOptionalBack);
				// Show optional close
				windowParams.append("9", showOptionalClose);
				// Show progressbar
				windowParams.append("b", showProgressbar);
				// Optional back style
				windowParams.append("w.content.optionalBack.topMargin", optionalBackTopMargin);
				windowParams.append("w.content.optionalBack.stateNormalColor", optionalBackStateNormalColor);
				windowParams.append("w.content.optionalBack.statePressedColor", optionalBackStatePressedColor);
				// Optional close style
				windowParams.append("w.content.optionalClose.topMargin", optionalCloseTopMargin);
				windowParams.append("w.content.optionalClose.stateNormalColor", optionalCloseStateNormalColor);
				windowParams.append("w.content.optionalClose.statePressedColor", optionalCloseStatePressedColor);
				// Whitelist
				windowParams.append("w.whites", whitelist);

				// Refer url
				windowOptional.append("referUrl", referUrl);
				// Post url
				windowOptional.append("postUrl", postUrl);
				// Custom params
				windowOptional.append("para", para);

				// The new window reports back through events 4, 5 and 6, which it publishes as it
				// closes.
				ScaleActivity.startActivity(CenterActivity.this, windowParams, windowOptional);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@EventSubscribe(event = 255)
		void onDebug(final String debug) {
			// Event 255 is only logged.
			Log.i(TAG, "# II: CenterActivity::onDebug: " + debug);
		}
	};

	//// component methods

	// Lets the page handle the back action; closes when the page reports a handler exception
	private void handleBackPress() {
		// Before the bridge is ready the page cannot answer, so the window closes at once.
		if (isBridgeReady()) {
			callJsHandler("pUserWebEventJs", "", new com.zaldevel.jsbridge.JsCallback() {
				@Override
				public void onResult(String data) {
					// An empty answer keeps the window open and leaves the back to the page. A
					// JSON answer closes it only when it has a handler_exception entry. An answer
					// that is not JSON also closes it.
					if (!TextUtils.isEmpty(data)) {
						boolean shouldClose = false;
						try {
							JSONObject o = new JSONObject(data);
							Object e = o.opt("handler_exception");
							shouldClose = e != null;
						} catch (Exception e) {
							e.printStackTrace();
							shouldClose = true;
						}
						if (shouldClose) {
							finish();
						}
					}
				}
			});
		} else {
			finish();
		}
	}

	//// override methods

	@Override
	public void onBackPressed() {
		// The hardware back key takes the same path as the back and close buttons.
		handleBackPress();
	}
}
