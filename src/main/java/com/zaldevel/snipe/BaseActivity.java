/*
 * Shows one web page in a BridgeWebView inside a view tree built in code, configured by the two
 * parameter maps carried in the launching intent. onCreate reads the maps, builds WindowStyle,
 * builds the views with createContentView (which creates webView), lets the subclass fit the
 * layout to the orientation, installs the clients in initBridge, and only then loads the page;
 * each step relies on the one before. Load errors hide the page behind an error layout whose
 * reload button retries. Subclasses choose the layout mode and the back and close actions, and
 * register bridge handlers; event receivers go to the shared EventPublisher.
 */
package com.zaldevel.snipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.event.EventPublisher;
import com.zaldevel.jsbridge.BridgeWebView;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.style.DensityUtils;
import com.zaldevel.snipe.style.StyleParser;
import com.zaldevel.snipe.style.WindowStyle;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Web window built in code from a parameter map: "1" page URL, "2" POST body, "3" method ("GET" or
 * "POST", empty means GET), "4" title, "7" user id, "8" caption shown, "9" optional close button,
 * "a" optional back button, "b" progress bar, "w.whites" comma-separated hosts the window may
 * navigate to (empty allows all), and "w.*" styles read through WindowStyle. Sizes in the styles
 * are pixels, text sizes are sp. A second, optional map (extraParams) is for the subclass.
 */
public abstract class BaseActivity extends Activity {
	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Intent extra keys for the required parameter map and the optional map that becomes
	 * extraParams.
	 */
	private static final String EXTRA_PARAMS = "com.zaldevel.snipe.params";
	private static final String EXTRA_OPTIONAL = "com.zaldevel.snipe.optional";

	/** Layout mode of a floating window whose height wraps the page. */
	protected static final int LAYOUT_MODE_FLOATING = 5;

	protected BridgeWebView webView = null;
	/**
	 * Never null after onCreate; a missing extra becomes an empty map.
	 */
	protected HashMapParcelable extraParams = null;
	protected WindowStyle settings = null;

	private HashMapParcelable params = null;
	/**
	 * Starts at 0 and changes only through setReturnStatus.
	 */
	private int returnStatus = 0;
	private ProgressBar progressBar = null;
	private View errorLayout = null;

	protected abstract int getLayoutMode();

	protected abstract void onBackAction();

	protected abstract void onCloseAction();

	protected abstract void adjustLayoutForOrientation(Configuration newConfig);

	/**
	 * Flags are added as given. When context is not an Activity, the caller must pass
	 * FLAG_ACTIVITY_NEW_TASK, as Android requires.
	 */
	protected static void startActivity(Class<? extends BaseActivity> cls, int flags, Context context,
			HashMapParcelable params, HashMapParcelable optional) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(flags);
		intent.putExtra(EXTRA_PARAMS, params);
		intent.putExtra(EXTRA_OPTIONAL, optional);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before content is set, which is why it also precedes super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Missing extras become empty maps, so every later params.get and every WindowStyle read
		// sees a map rather than null.
		params = getIntent().getParcelableExtra(EXTRA_PARAMS);
		if (params == null) {
			params = new HashMapParcelable();
		}
		extraParams = getIntent().getParcelableExtra(EXTRA_OPTIONAL);
		if (extraParams == null) {
			extraParams = new HashMapParcelable();
		}
		settings = new WindowStyle(params);

		// WindowStyle reads a missing orientation as 0 (landscape), so only a given one is applied.
		if (!TextUtils.isEmpty(params.get("w.window.orientation"))) {
			setRequestedOrientation(settings.windowOrientation());
		}

		// createContentView creates webView, and initBridge and loadPage use it, so these three
		// calls must stay in this order.
		setContentView(createContentView());
		adjustLayoutForOrientation(getResources().getConfiguration());
		initBridge();
		loadPage();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for configuration changes the activity declares it handles; for
		// others, the activity is recreated and laid out again in onCreate.
		super.onConfigurationChanged(newConfig);
		adjustLayoutForOrientation(newConfig);
	}

	@Override
	protected void onDestroy() {
		// The view is detached from its parent before destroy, so the destroyed view does not stay
		// in the hierarchy.
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.destroy();
		}
		super.onDestroy();
	}

	protected void registerEventReceiver(EventReceiver receiver) {
		// Receivers stay registered on the shared publisher until unregisterEventReceiver is
		// called with the same object.
		EventPublisher.getInstance().register(receiver);
	}

	protected void unregisterEventReceiver(EventReceiver receiver) {
		EventPublisher.getInstance().unregister(receiver);
	}

	protected int getReturnStatus() {
		return returnStatus;
	}

	protected void setReturnStatus(int status) {
		returnStatus = status;
	}

	/**
	 * Calls a page handler from any thread; the call is made on the main thread.
	 */
	protected void callJsHandler(final String handlerName, final String data, final JsCallback callback) {
		// runOnUiThread runs the call at once on the UI thread and posts it otherwise. webView is
		// checked when the call runs, not when it is queued.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.callHandler(handlerName, data, callback);
				}
			}
		});
	}

	protected boolean isBridgeReady() {
		return webView != null && webView.isBridgeReady();
	}

	/**
	 * JSON true/false, a number other than 0, or the text "true" or "1" (any case) read as true;
	 * other values as false; a missing or null key gives def.
	 */
	protected boolean readBoolean(JSONObject o, String key, boolean def) {
		// For example, "1" and "TRUE" give true, 2.5 gives true, 0 and "yes" give false, and JSON
		// null gives def.
		Object value = o.opt(key);
		if (value == null || value == JSONObject.NULL) {
			return def;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String text = value.toString().trim();
		return "true".equalsIgnoreCase(text) || "1".equals(text);
	}

	/**
	 * Sets up the web view's clients: bridge, progress bar, error layout and the host whitelist.
	 * Subclasses register their handlers after calling this.
	 */
	protected void initBridge() {
		// The whitelist is read once, when the clients are installed.
		final String whites = params.get("w.whites");
		webView.setWebViewClient(new BridgeWebView.BridgeWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the web view from loading the URL; returning false lets it
				// load normally.
				if (!isAllowed(whites, url)) {
					Log.w(TAG, "blocked (not in whitelist): " + url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar is reset and shown at every page start and hidden again when the page
				// finishes.
				if (progressBar != null) {
					progressBar.setProgress(0);
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.w(TAG, "page error " + errorCode + " " + description + ": " + failingUrl);
				// Any reported load error swaps the page for the error layout. The layout stays
				// until the reload button is pressed.
				showError(true);
			}
		});
		// onProgressChanged reports 0 to 100, matching the bar's max of 100.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressBar != null) {
					progressBar.setProgress(newProgress);
				}
			}
		});
	}

	/**
	 * An empty whitelist allows all URLs. Otherwise the host must equal an entry or end with a dot
	 * followed by the entry. With entry "shop", host "m.shop" passes but "myshop" does not, and a
	 * URL without a host fails.
	 */
	private static boolean isAllowed(String whites, String url) {
		if (TextUtils.isEmpty(whites)) {
			return true;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Both the host and the entries are lowercased, so the comparison ignores case.
		host = host.toLowerCase();
		for (String entry : whites.split(",")) {
			String white = entry.trim().toLowerCase();
			if (white.length() > 0 && (host.equals(white) || host.endsWith("." + white))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty URL shows the error layout without loading anything.
	 */
	private void loadPage() {
		String url = settings.getUrl();
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "no page url");
			showError(true);
			return;
		}
		// The method is compared ignoring case, so "post" also posts. A null body posts zero
		// bytes; otherwise the body is sent as UTF-8.
		if ("POST".equalsIgnoreCase(settings.getMethod())) {
			String body = settings.getPostBody();
			webView.postUrl(url, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
		} else {
			webView.loadUrl(url);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the web view's space in the layout while the error layout
	 * shows over it.
	 */
	private void showError(boolean show) {
		if (errorLayout != null) {
			errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		if (webView != null) {
			webView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * Caption (when "8" is set), then the page with the progress bar, the optional buttons and the
	 * error layout laid over it.
	 */
	protected View createContentView() {
		// In floating mode the content frame and the page wrap their height. Otherwise they take
		// all the height left below the caption.
		boolean floating = getLayoutMode() == LAYOUT_MODE_FLOATING;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		if (settings.isShowTitle()) {
			// The caption is a fixed 48 dp high.
			root.addView(createCaption(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		}

		FrameLayout content = new FrameLayout(this);
		LinearLayout.LayoutParams contentLp;
		if (floating) {
			contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			// A height of 0 with weight 1 gives the frame whatever height the caption leaves.
			contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		}
		root.addView(content, contentLp);

		// webView is created here, and initBridge and loadPage depend on it.
		webView = new BridgeWebView(this);
		content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				floating ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));

		// FrameLayout draws children in the order they are added, so the error layout, progress
		// bar and buttons lie over the page.
		errorLayout = createErrorLayout();
		errorLayout.setVisibility(View.GONE);
		content.addView(errorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		if (settings.isShowProgressbar()) {
			progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setMax(100);
			// A colour that does not parse falls back to the same default given in text form.
			progressBar.setProgressTintList(ColorStateList.valueOf(color(settings.progressBarColor("#FF007EA8"), 0xFF007EA8)));
			progressBar.setVisibility(View.GONE);
			// Sizes default to full width and a height of 12 pixels.
			content.addView(progressBar, new FrameLayout.LayoutParams(settings.progressBarWidth(ViewGroup.LayoutParams.MATCH_PARENT),
					settings.progressBarHeight(12), Gravity.TOP));
		}

		if (StyleParser.isTrue(params.get("a"))) {
			View back = createIconButton(Icon.CHEVRON_LEFT,
					settings.optionalBackStateNormalColor("#FFFF0000"), settings.optionalBackStatePressedColor("#FF007EA8"));
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackAction();
				}
			});
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.TOP | Gravity.LEFT);
			lp.topMargin = settings.optionalBackTopMargin(0);
			content.addView(back, lp);
		}

		if (StyleParser.isTrue(params.get("9"))) {
			// These two getters take no default, so an empty result is replaced with the fallback
			// colour here.
			View close = createIconButton(Icon.CROSS,
					orDefault(settings.optionalCloseStateNormalColor(), "#FFFF0000"),
					orDefault(settings.optionalCloseStatePressedColor(), "#FF007EA8"));
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCloseAction();
				}
			});
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.TOP | Gravity.RIGHT);
			lp.topMargin = settings.optionalCloseTopMargin(0);
			content.addView(close, lp);
		}

		return root;
	}

	private View createCaption() {
		FrameLayout caption = new FrameLayout(this);
		// A three-stop gradient whose orientation, colours and horizontal centre come from the
		// styles; the defaults give plain white with its centre at 0.5.
		GradientDrawable background = new GradientDrawable(settings.captionBackgroundOrientation(0), new int[] {
				color(settings.captionBackgroundStartColor("#FFFFFFFF"), Color.WHITE),
				color(settings.captionBackgroundCenterColor("#FFFFFFFF"), Color.WHITE),
				color(settings.captionBackgroundEndColor("#FFFFFFFF"), Color.WHITE) });
		background.setGradientCenter(settings.captionBackgroundCenterX(0.5f), 0.5f);
		caption.setBackground(background);

		View back = createIconButton(Icon.CHEVRON_LEFT,
				settings.captionBackStateNormalColor("#FF333333"), settings.captionBackStatePressedColor("#FF007EA8"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackAction();
			}
		});
		caption.addView(back, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.LEFT | Gravity.CENTER_VERTICAL));

		TextView title = new TextView(this);
		title.setText(settings.getTitle());
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(settings.captionTitleTextSize(18));
		title.setTextColor(color(settings.captionTitleTextStateNormalColor("#FF333333"), 0xFF333333));
		FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// The 48 dp side margins keep the title clear of the 48 dp back and close buttons.
		titleLp.leftMargin = dp(48);
		titleLp.rightMargin = dp(48);
		caption.addView(title, titleLp);

		View close = createIconButton(Icon.CROSS,
				settings.captionCloseStateNormalColor("#FF333333"), settings.captionCloseStatePressedColor("#FF007EA8"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseAction();
			}
		});
		caption.addView(close, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		return caption;
	}

	private View createErrorLayout() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(dp(16), dp(24), dp(16), dp(24));

		TextView tips = new TextView(this);
		tips.setText("\u9875\u9762\u52a0\u8f7d\u5931\u8d25");
		tips.setGravity(Gravity.CENTER);
		tips.setTextSize(settings.errorTipsTextSize(14));
		tips.setTextColor(color(settings.errorTipsTextStateNormalColor("#FF666666"), 0xFF666666));
		layout.addView(tips, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView reload = new TextView(this);
		reload.setText("\u91cd\u65b0\u52a0\u8f7d");
		reload.setGravity(Gravity.CENTER_VERTICAL);
		reload.setPadding(dp(16), dp(8), dp(16), dp(8));
		reload.setCompoundDrawablePadding(dp(8));
		// The pressed state is listed first because a ColorStateList uses the first matching
		// entry. The empty set matches every state and so acts as the default.
		reload.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} }, new int[] {
				color(settings.errorReloadTextStatePressedColor("#FF007EA8"), 0xFF007EA8),
				color(settings.errorReloadTextStateNormalColor("#FF666666"), 0xFF666666) }));
		reload.setBackground(stateList(new ColorDrawable(color(settings.errorReloadBackgroundStatePressedColor("#FFDDDDDD"), 0xFFDDDDDD)),
				new ColorDrawable(color(settings.errorReloadBackgroundStateNormalColor("#FFEEEEEE"), 0xFFEEEEEE))));
		Drawable icon = stateList(iconDrawable(Icon.REFRESH, color(settings.errorReloadDrawableStatePressedColor("#FF007EA8"), 0xFF007EA8)),
				iconDrawable(Icon.REFRESH, color(settings.errorReloadDrawableStateNormalColor("#FF666666"), 0xFF666666)));
		// Bounds must be set by hand because setCompoundDrawables uses them as given.
		icon.setBounds(0, 0, dp(20), dp(20));
		reload.setCompoundDrawables(icon, null, null, null);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no URL was ever loaded, loadPage runs again, repeating the POST or GET.
				// Otherwise the current page is reloaded.
				showError(false);
				if (TextUtils.isEmpty(webView.getUrl())) {
					loadPage();
				} else {
					webView.reload();
				}
			}
		});
		LinearLayout.LayoutParams reloadLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		reloadLp.topMargin = dp(12);
		layout.addView(reload, reloadLp);
		return layout;
	}

	private enum Icon {
		CHEVRON_LEFT, CROSS, REFRESH
	}

	private Drawable iconDrawable(final Icon icon, final int color) {
		// The stroke is 2 dp. Any icon other than CHEVRON_LEFT or CROSS is drawn as REFRESH.
		final float stroke = dp(2);
		return new IconDrawable(new IconDrawable.Painter() {
			@Override
			public void draw(Canvas canvas, RectF rect, Paint p) {
				if (icon == Icon.CHEVRON_LEFT) {
					IconDrawable.drawChevronLeft(canvas, rect, p, stroke, color);
				} else if (icon == Icon.CROSS) {
					IconDrawable.drawCross(canvas, rect, p, stroke, color);
				} else {
					IconDrawable.drawRefresh(canvas, rect, p, stroke, color);
				}
			}
		});
	}

	private View createIconButton(Icon icon, String normalColor, String pressedColor) {
		ImageView button = new ImageView(this);
		button.setClickable(true);
		// Colours that do not parse fall back to 0xFF007EA8 when pressed and 0xFF333333 otherwise.
		button.setImageDrawable(stateList(iconDrawable(icon, color(pressedColor, 0xFF007EA8)),
				iconDrawable(icon, color(normalColor, 0xFF333333))));
		return button;
	}

	private static StateListDrawable stateList(Drawable pressed, Drawable normal) {
		StateListDrawable drawable = new StateListDrawable();
		// Order matters: StateListDrawable picks the first matching entry, and the empty set
		// matches every state, so it must come last.
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

	private static String orDefault(String value, String def) {
		// Null and "" both give def.
		return TextUtils.isEmpty(value) ? def : value;
	}

	/**
	 * Colour text as "#RRGGBB" or "#AARRGGBB"; text that does not parse gives fallback.
	 */
	private static int color(String text, int fallback) {
		try {
			// Null text also gives the fallback, because parseColor throws on it and the catch
			// takes any exception.
			return Color.parseColor(text);
		} catch (Exception e) {
			return fallback;
		}
	}

	private int dp(float value) {
		return DensityUtils.dpToPx(this, value);
	}
}
