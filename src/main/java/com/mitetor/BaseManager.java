/*
 * Base class holding the activity, listener, order, role and store settings that subclasses share.
 * init must run first, because it stores the activity and the listener and sets the server URLs in
 * HttpUtils and Constants. Account work goes to the MiteTorCore singleton, and results come back
 * through ULUListener callbacks. The user centre and customer service open a WebviewActivity whose
 * query is built from the game id, user id and role.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULURole;
import com.mitetor.ui.WebviewActivity;
import com.mitetor.uluinterface.LoginCallback;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.Constants;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.ResourceUtil;
import com.mitetor.view.BindEmailDialog;
import com.mitetor.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The account side of the ULU SDK that ULUManager builds on: init and settings, login, logout,
 * email binding, track events and the user centre pages. Login, track events and email binding
 * are done by MiteTorCore.
 */
public class BaseManager {

    protected Activity currentActivity;
    protected ULUListener ulListener;
    protected ULUOrder order;
    protected ULURole role;
    protected ULUPayListenter payListener;
    /** Not assigned in this build; ULUOnActivityResult forwards store results to them when set. */
    protected BasePayment basePayment;
    protected BasePayment fallbackPayment;
    /** 0 ULU server only (PayFlow), 2 Google, 3 ONE store, 4 Samsung; from string ulu_store_type. */
    protected int storeType;
    protected LoadingDialog loadingDialog;

    protected BaseManager() {
    }

    /**
     * Runs on the main thread. Reads the settings (ulu_store_type, ulu_base_url), sets the server
     * URLs and starts the login core. The store handlers report init through the listener
     * themselves; for any other store type init is reported here.
     */
    public void init(Activity activity, String uluGameKey, ULUListener uluInitListener) {
        currentActivity = activity;
        ulListener = uluInitListener;
        ResourceUtil.init(activity);
        AppInfoUtils.setGameId(uluGameKey);
        // The string must hold a plain integer; any other text makes parseInt throw
        // NumberFormatException, and init stops before the URLs are set.
        storeType = Integer.parseInt(activity.getString(ResourceUtil.getStringId("ulu_store_type")));
        String base = activity.getString(ResourceUtil.getStringId("ulu_base_url"));
        // base is joined as it is, so it needs a trailing slash: "x/" gives "x/user/login", while
        // "x" would give "xuser/login".
        HttpUtils.requestUrl = base + "user/login";
        HttpUtils.trackEventUrl = base + "event/track";
        HttpUtils.noticeUrl = base + "notice/list";
        // The trailing slash is removed because the page paths begin with "/": "x/" becomes "x",
        // so openPage builds "x/usercenter.html".
        HttpUtils.webBaseUrl = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        Constants.setBaseUrl(base);
        loadingDialog = new LoadingDialog(activity);
        MiteTorCore.getInstance().init(activity, loadingDialog);
        // Any value other than 2, 3 or 4, including 0, reports success here at once.
        if (storeType != 2 && storeType != 3 && storeType != 4) {
            ulListener.onInitSuccess();
        }
    }

    /**
     * Shows the login dialog; the result reaches ulListener (closing the dialog is a failure
     * "cancel").
     */
    public void login() {
        final MiteTorCore core = MiteTorCore.getInstance();
        // Replaces any callback left from an earlier login; codes other than 0 and -3 are reported
        // with their number, so code 5 gives "login failed: 5".
        core.loginCallback = new LoginCallback() {
            @Override
            public void onResult(int loginType, int code) {
                if (code == 0) {
                    ulListener.onLoginSuccess(core.getUser());
                } else {
                    ulListener.onLoginFail(code == -3 ? "cancel" : "login failed: " + code);
                }
            }
        };
        core.UILogin(0);
    }

    public void logout(ULUListener listener) {
        MiteTorCore.getInstance().logout();
        // Success is reported right after MiteTorCore.logout returns, and to the listener passed
        // here rather than to ulListener.
        listener.onLogoutSuccess();
    }

    /**
     * True when the string ulu_env is "1" (sandbox build).
     */
    public boolean isEvnTest() {
        // False before init, because currentActivity is still null then.
        return currentActivity != null
                && "1".equals(currentActivity.getString(ResourceUtil.getStringId("ulu_env")));
    }

    public void openUserCenter(ULURole role) {
        openPage("/usercenter.html", "ulu_user_center", role);
    }

    public void openCustomerService(ULURole role) {
        openPage("/customerservice.html", "ulu_customer_service", role);
    }

    private void openPage(String page, String titleName, ULURole role) {
        // Null ids become empty parameters, so the query always carries all four keys; role itself
        // must not be null.
        Uri uri = Uri.parse(HttpUtils.webBaseUrl + page).buildUpon()
                .appendQueryParameter("gameId", orEmpty(AppInfoUtils.getGameId()))
                .appendQueryParameter("uid", orEmpty(AppInfoUtils.getUid()))
                .appendQueryParameter("roleId", orEmpty(role.getRoleId()))
                .appendQueryParameter("serverId", orEmpty(role.getServerId()))
                .build();
        Intent intent = new Intent(currentActivity, WebviewActivity.class);
        intent.putExtra("url", uri.toString());
        // The key "tittle" must match the key WebviewActivity reads.
        intent.putExtra("tittle", currentActivity.getString(ResourceUtil.getStringId(titleName)));
        currentActivity.startActivity(intent);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Sends the event on a worker thread. A missing role or value map is sent as an empty one.
     */
    public void uluTrackEvent(ULURole role, String eventName, Map<String, Object> eventValues) {
        // Starts a new thread on each call, so separate calls are not ordered and their events may
        // arrive in any order.
        new Thread(new MiteTorCore.TrackEventTask(MiteTorCore.getInstance(),
                role == null ? new ULURole() : role,
                eventName,
                eventValues == null ? new HashMap<String, Object>() : eventValues)).start();
    }

    public BindEmailDialog getmBidEmail() {
        return MiteTorCore.getInstance().getmBidEmail();
    }

    public void ULUOnDestory(Activity activity) {
        MiteTorCore.getInstance().onDestroy();
    }

    public void ULUOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
