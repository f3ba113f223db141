/*
 * Runs the SDK's account login for a host activity. init must run first on the main thread; it
 * sets the activity, loading dialog, handler and presenters, and UILogin then builds the login
 * dialog in code. Button listeners check the input and pass it to a Presenter, which signs a body,
 * shows the loading dialog through the handler and posts from a worker thread. The answer comes
 * back as a handler message to handleResponse, which stores the session or shows an error. The
 * email, password and confirm fields, the last result and status, and the dialog in flight are
 * shared state that each new dialog or request overwrites; separate tasks post tracking events,
 * load notice banners and start the pay flow, and a service binding reads the advertising id over
 * a raw binder call.
 */
package com.mitetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mitetor.Bean.BannerItem;
import com.mitetor.Bean.ULURole;
import com.mitetor.Bean.ULUUser;
import com.mitetor.ui.WebviewActivity;
import com.mitetor.uluinterface.AdIdCallback;
import com.mitetor.uluinterface.DialogActionCallback;
import com.mitetor.uluinterface.DialogInitListener;
import com.mitetor.uluinterface.LoginCallback;
import com.mitetor.utils.AdvertisingIdStore;
import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.LanguageUtils;
import com.mitetor.utils.LocaleUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtil;
import com.mitetor.view.BannerDialog;
import com.mitetor.view.BindEmailDialog;
import com.mitetor.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton behind the ULU login UI: the login, registration and bind-email dialogs (built in code,
 * their listeners are the nested classes below), the login requests and their answers. It also
 * binds to the Play services advertising id service and reports the id through a callback.
 */
public class MiteTorCore {

    /**
     * Created lazily by getInstance and not tied to any activity until init runs.
     */
    private static MiteTorCore instance;
    /**
     * The context used to bind the ad-id service, kept so unbindAdService can unbind through the
     * same context.
     */
    private Context context;
    /**
     * Non-null only after fetchAdvertisingId; onDestroy uses that to decide whether to unbind.
     */
    private AdIdServiceConnection adConnection;

    Activity activity;
    Context appContext;
    LoadingDialog loadingDialog;
    Dialog loginDialog;
    Dialog registerDialog;
    LoginCallback loginCallback;
    /**
     * The caller's value from UILogin, passed back unchanged as the first argument of every
     * loginCallback result.
     */
    int loginType;
    /**
     * Its tag holds "0" for unchecked or "1" for checked; RegisterSubmitListener reads the tag,
     * not the image.
     */
    ImageView agreementCheckbox;
    /**
     * Reassigned each time the login or register dialog is built, so the listeners always read the
     * fields of the most recently built dialog.
     */
    EditText emailField;
    EditText passwordField;
    EditText confirmField;
    Presenter loginPresenter;
    Presenter registerPresenter;

    /**
     * The last parsed server answer and its status; handleResponse and NoticesTask both overwrite
     * them, the latter through the static accessors.
     */
    private JSONObject result;
    private int status;
    /**
     * Created in init, so it delivers messages on the looper of the thread that called init.
     */
    private Handler handler;
    private BindEmailDialog mBindEmail;
    /** The dialog the running request was sent from; it stays open when the request fails. */
    private Dialog submittedDialog;
    /**
     * Set only when a login answer has status 200, and cleared by logout.
     */
    private ULUUser user;

    private MiteTorCore() {

    }

    /**
     * The instance is created on the first call and returned by every later call, so state set by
     * init is seen by every caller.
     */
    public static MiteTorCore getInstance() {
        if (instance == null) {
            instance = new MiteTorCore();
        }
        return instance;
    }

    /**
     * Binds the core to the game activity. Runs on the main thread, whose looper delivers the
     * request answers (RequestHandler).
     */
    void init(Activity activity, LoadingDialog loadingDialog) {
        // Calling init again replaces the handler and presenters; a request still in flight sends
        // its answer to whichever handler is current when it finishes, because PostRequestTask
        // looks the handler up at that moment.
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.loadingDialog = loadingDialog;
        this.handler = new RequestHandler(this);
        this.loginPresenter = new Presenter("login");
        this.registerPresenter = new Presenter("register");
        this.mBindEmail = new BindEmailDialog(activity, loadingDialog);
    }

    /**
     * Shows the login dialog on the UI thread.
     */
    void UILogin(int loginType) {
        this.loginType = loginType;
        // runOnUiThread runs the builder at once when already on the UI thread and posts it
        // otherwise, so the dialog is always created on the UI thread as Android views require.
        activity.runOnUiThread(new LoginDialogStart());
    }

    /**
     * Builds the login dialog with email and password fields, then login, guest, register, two
     * third-party buttons and close, each wired to a nested listener holding this core.
     */
    void displayLoginDialogInit(Activity activity) {
        // Any earlier login dialog is dismissed first, so repeated UILogin calls leave only one on
        // screen.
        dismiss(loginDialog);
        loginDialog = new Dialog(activity);
        loginDialog.setTitle(text("ulu_login_title"));
        // The back key cannot close it, so closing goes through CloseLoginListener, which reports
        // -3.
        loginDialog.setCancelable(false);
        LinearLayout layout = column(activity);
        emailField = field(activity, "ulu_email_hint", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField = field(activity, "ulu_password_hint", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(emailField);
        layout.addView(passwordField);
        layout.addView(button(activity, "ulu_login", new EmailLoginListener(this)));
        layout.addView(button(activity, "ulu_guest_login", new GuestLoginListener(this)));
        layout.addView(button(activity, "ulu_register", new OpenRegisterListener(this)));
        layout.addView(button(activity, "ulu_google_login", new GoogleLoginListener(this)));
        layout.addView(button(activity, "ulu_facebook_login", new FacebookLoginListener(this)));
        layout.addView(button(activity, "ulu_close", new CloseLoginListener(this)));
        loginDialog.setContentView(layout);
        loginDialog.show();
    }

    /**
     * Built on the stored activity. Its fields replace emailField and passwordField;
     * BackToLoginListener rebuilds the login dialog, which reassigns them again.
     */
    void registDialog() {
        registerDialog = new Dialog(activity);
        registerDialog.setTitle(text("ulu_register_title"));
        registerDialog.setCancelable(false);
        LinearLayout layout = column(activity);
        emailField = field(activity, "ulu_email_hint", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField = field(activity, "ulu_password_hint", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmField = field(activity, "ulu_confirm_password_hint", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(emailField);
        layout.addView(passwordField);
        layout.addView(confirmField);
        LinearLayout agreement = new LinearLayout(activity);
        agreement.setOrientation(LinearLayout.HORIZONTAL);
        agreementCheckbox = new ImageView(activity);
        agreementCheckbox.setImageResource(ResourceUtil.getDrawableId("ulu__checkbox"));
        // Starts unchecked, and registration is refused until AgreementCheckboxListener flips the
        // tag to "1".
        agreementCheckbox.setTag("0");
        agreementCheckbox.setContentDescription(text("ulu_agree_terms"));
        agreementCheckbox.setOnClickListener(new AgreementCheckboxListener(this));
        TextView agreeText = new TextView(activity);
        agreeText.setText(text("ulu_agree_terms"));
        agreement.addView(agreementCheckbox);
        agreement.addView(agreeText);
        agreement.addView(button(activity, "ulu_user_agreement", new UserAgreementListener(this)));
        layout.addView(agreement);
        layout.addView(button(activity, "ulu_register_submit", new RegisterSubmitListener(this)));
        layout.addView(button(activity, "ulu_back", new BackToLoginListener(this)));
        registerDialog.setContentView(layout);
        registerDialog.show();
    }

    /**
     * The user/login answer: status 200 logs the account in; anything else shows the server's
     * message (or the text for the status) and leaves the dialog open.
     */
    void handleResponse(String response) {
        // A null or empty answer gets the generic error text for status 0.
        if (TextUtils.isEmpty(response)) {
            loginFailed(AppInfoUtils.getErrorMessage(0, activity));
            return;
        }
        try {
            setResult(this, new JSONObject(response));
            // A missing status reads as 0, which takes the error branch.
            setStatus(this, JsonUtils.getInt(result, "status", 0));
            if (status != 200) {
                String message = JsonUtils.getString(result, "message", "");
                // Example: {"status":401} with no message shows getErrorMessage(401, activity),
                // while {"status":401,"message":"x"} shows "x". Both leave the submitted dialog
                // open.
                loginFailed(TextUtils.isEmpty(message) ? AppInfoUtils.getErrorMessage(status, activity) : message);
                return;
            }
            // getJSONObject throws JSONException if data is missing or is not an object; the catch
            // turns that into the generic error instead of a crash.
            JSONObject data = result.getJSONObject("data");
            String uid = JsonUtils.getString(data, "uid", "");
            String token = JsonUtils.getString(data, "token", "");
            boolean needBindEmail = data.optBoolean("needBindEmail", false);
            // The session and bind flag are stored before the dialogs close and the callback
            // fires, so the callback can already read them.
            AppInfoUtils.setSession(uid, token);
            AppInfoUtils.setShouldBindEmail(needBindEmail);
            if (needBindEmail) {
                // The bind-email dialog gets the new uid and token only when the server asks for
                // binding.
                mBindEmail.setAccount(uid, token);
            }
            user = new ULUUser(uid, token);
            dismiss(loginDialog);
            dismiss(registerDialog);
            // Result code 0 reports success; CloseLoginListener reports -3 through the same
            // callback.
            loginCallback.onResult(loginType, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            loginFailed(AppInfoUtils.getErrorMessage(0, activity));
        }
    }

    /**
     * Shows the error as a toast and reshows submittedDialog if it is hidden, such as the login
     * dialog that GuestLoginListener closes before a guest request. A dialog that is still showing
     * is left as it is.
     */
    private void loginFailed(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        if (submittedDialog != null && !submittedDialog.isShowing()) {
            submittedDialog.show();
        }
    }

    /**
     * A signed user/login body. A null uid or token is left out (only binding sends them).
     */
    public JSONObject buildRequestBody(String action, int type, String email, String pwd, String uid, String token) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("gameId", AppInfoUtils.getGameId());
        body.put("action", action);
        body.put("type", type);
        body.put("email", email);
        body.put("password", pwd);
        body.put("deviceId", AppInfoUtils.getDeviceId(appContext));
        body.put("uid", uid);
        body.put("token", token);
        // The same timestamp is both stored in the body and passed to sign.
        long timestamp = System.currentTimeMillis();
        body.put("timestamp", timestamp);
        // Added last, so sign receives the body without a signature key; a field put after this
        // line would be sent outside what sign was given.
        body.put("signature", LanguageUtils.sign(body, timestamp));
        return body;
    }

    public BindEmailDialog getmBidEmail() {
        return mBindEmail;
    }

    ULUUser getUser() {
        return user;
    }

    /**
     * Ends the session on this device.
     */
    void logout() {
        // Only the in-memory user and the stored session are cleared; no request is sent and no
        // dialog is touched.
        user = null;
        AppInfoUtils.setSession(null, null);
    }

    /**
     * The host activity is going away: close the SDK's dialogs and release the ad-id binding if one
     * was made.
     */
    void onDestroy() {
        // Closes every dialog the core may have on screen; a dialog still showing when its
        // activity is destroyed makes Android log a leaked window.
        dismiss(loginDialog);
        dismiss(registerDialog);
        if (mBindEmail != null) {
            dismiss(mBindEmail.getDialog());
        }
        dismiss(loadingDialog);
        // adConnection is non-null only after fetchAdvertisingId, so this check keeps
        // unbindAdService from running with a null context or connection.
        if (adConnection != null) {
            unbindAdService();
            adConnection = null;
        }
    }

    /**
     * These static accessors let static nested tasks such as NoticesTask read and write the
     * private result and status.
     */
    static void setResult(MiteTorCore core, JSONObject result) {
        core.result = result;
    }

    static JSONObject getResult(MiteTorCore core) {
        return core.result;
    }

    static void setStatus(MiteTorCore core, int status) {
        core.status = status;
    }

    static int getStatus(MiteTorCore core) {
        return core.status;
    }

    static Handler getHandler(MiteTorCore core) {
        return core.handler;
    }

    /**
     * Ignores null and hidden dialogs, so callers can close dialogs that were never built.
     */
    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Resolves a string resource by name through ResourceUtil, then reads its text from the
     * activity.
     */
    private String text(String name) {
        return activity.getString(ResourceUtil.getStringId(name));
    }

    private LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels and truncated: at density 2.75 this is 44 px, at 1.5 it is 24
        // px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }

    private EditText field(Context context, String hintName, int variation) {
        EditText field = new EditText(context);
        field.setHint(text(hintName));
        // A variation flag only takes effect when combined with a class, so TYPE_CLASS_TEXT is
        // OR-ed in; with the password variation, this masks the input.
        field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        return field;
    }

    private Button button(Context context, String textName, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text(textName));
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Sends a user/login request (action "login" or "register"; type 1 guest, 2 email): shows the
     * loading dialog and posts on a worker thread (PostRequestTask); the answer reaches
     * handleResponse on the main thread.
     */
    class Presenter {
        /**
         * Either "login" or "register", sent as the action field of every body this presenter
         * builds.
         */
        private final String action;

        Presenter(String action) {
            this.action = action;
        }

        /**
         * Records loginType and the dialog to reshow on failure before building the body. uid and
         * token are null, so those keys are omitted; if building the body throws, nothing is sent
         * and the loading dialog is not shown.
         */
        void submit(int loginType, int type, String email, String pwd, Dialog dialog) {
            MiteTorCore.this.loginType = loginType;
            submittedDialog = dialog;
            try {
                String body = buildRequestBody(action, type, email, pwd, null, null).toString();
                // Message 5 makes RequestHandler show the loading dialog. The message is queued,
                // so when submit runs on the main thread the dialog appears after the click
                // handler returns.
                handler.sendEmptyMessage(5);
                // The post blocks, so it runs on a new thread; PostRequestTask reports back with
                // message 6.
                new Thread(new PostRequestTask(MiteTorCore.this, body)).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the login dialog (LoginDialogInit) on the UI thread.
     */
    class LoginDialogStart implements Runnable {
        public void run() {
            new LoginDialogInit(MiteTorCore.this).onInit(activity);
        }
    }

    /**
     * Records the context for unbinding, then binds explicitly to the Play services package with
     * the ad-id start action. The result arrives later in
     * AdIdServiceConnection.onServiceConnected.
     */
    public void fetchAdvertisingId(Context context, AdIdCallback adIdCallback) {
        this.context = context;
        PackageManager pm = this.context.getPackageManager();
        // Looks up the store package; if it is absent, the exception is only printed and the
        // binding goes ahead.
        try {
            pm.getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each call makes a new connection and replaces the stored one, so unbindAdService
        // releases only the latest binding.
        adConnection = new AdIdServiceConnection(adIdCallback);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        this.context.bindService(intent, adConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Requires a prior fetchAdvertisingId, because it uses that call's context and connection.
     */
    public void unbindAdService() {
        context.unbindService(adConnection);
    }
    class AdIdServiceConnection implements ServiceConnection {

        /**
         * Receives the id on success or the error message on failure.
         */
        private AdIdCallback callback;

        public AdIdServiceConnection(AdIdCallback callback){
            this.callback = callback;
        };

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.getInstance().log(AdvertisingIdClient.class.getSimpleName(), "onServiceConnected");
            // Both parcels come from the pool and must be recycled, which the finally block does
            // on every path.
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            try {
                // Reads the advertising id straight from the Play services binder
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                try {
                    // A RemoteException, or an error the service reports in its reply (rethrown by
                    // readException), reports failure and returns early. The finally block still
                    // recycles both parcels.
                    service.transact(1, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    e.printStackTrace();
                    callback.onGetFail(e.getMessage());
                    return;
                }
                // readString follows readException, since the reply carries the exception header
                // first. The id is stored before the callback runs, so the callback can also read
                // it from AdvertisingIdStore.
                String adId = reply.readString();
                AdvertisingIdStore.setAdvertisingId(adId);
                callback.onGetSuccess(adId);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    /**
     * Message 5 shows the loading dialog; message 6 closes it and passes msg.obj, the answer
     * string, to handleResponse. Any other code is ignored.
     */
    static class RequestHandler extends Handler {
        final MiteTorCore core;

        RequestHandler(MiteTorCore core) {
            this.core = core;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 6: {
                    // The loading dialog is dismissed before handleResponse runs, whichever branch
                    // that method then takes.
                    this.core.loadingDialog.dismiss();
                    this.core.handleResponse((String)msg.obj);
                    break;
                }
                case 5: {
                    this.core.loadingDialog.show();
                }
            }
        }
    }

    /**
     * Shows a toast only; no request is sent and the login dialog stays open.
     */
    static class GoogleLoginListener implements View.OnClickListener {
        final MiteTorCore core;

        GoogleLoginListener(MiteTorCore core) {
            this.core = core;
        }

        public void onClick(View v) {
            Toast.makeText(this.core.activity, this.core.activity.getString(ResourceUtil.getStringId("ulu_no_third_login")), Toast.LENGTH_SHORT).show();
        }
    }

    static class CloseLoginListener implements View.OnClickListener {
        final MiteTorCore core;

        CloseLoginListener(MiteTorCore core) {
            this.core = core;
        }

        public void onClick(View v) {
            // Reports -3 to loginCallback before the dialog closes, so loginCallback must already
            // be set.
            this.core.loginCallback.onResult(this.core.loginType, -3);
            this.core.loginDialog.dismiss();
        }
    }

    static class BackToLoginListener implements View.OnClickListener {
        final MiteTorCore core;

        BackToLoginListener(MiteTorCore core) {
            this.core = core;
        }

        public void onClick(View v) {
            // On the UI thread this rebuilds the login dialog at once, reassigning the shared
            // fields, before the register dialog closes.
            this.core.UILogin(this.core.loginType);
            this.core.registerDialog.dismiss();
        }
    }

    static class UserAgreementListener implements View.OnClickListener {
        final MiteTorCore core;

        UserAgreementListener(MiteTorCore core) {
            this.core = core;
        }

        /**
         * Opens the agreement page in WebviewActivity, choosing the page by language prefix.
         */
        public void onClick(View v) {
            Intent intent = new Intent(this.core.activity, WebviewActivity.class);
            String lang = LocaleUtils.getLanguage(this.core.appContext);
            // Example: both "en-US" and "en" pick the English page, "ko" and "ja" have their own
            // pages, and any other language gets the last page.
            if(lang.startsWith("en")) {
                intent.putExtra("url", HttpUtils.webBaseUrl + "/policyen.html");
            } else if(lang.startsWith("ko")) {
                intent.putExtra("url", HttpUtils.webBaseUrl + "/policykr.html");
            } else if(lang.startsWith("ja")) {
                intent.putExtra("url", HttpUtils.webBaseUrl + "/policyjpn.html");
            } else {
                intent.putExtra("url", HttpUtils.webBaseUrl + "/policycn.html");
            }

            intent.putExtra("tittle", this.core.activity.getString(ResourceUtil.getStringId("ulu_user_agreement")));
            this.core.activity.startActivity(intent);
        }
    }

    static class AgreementCheckboxListener implements View.OnClickListener {
        final MiteTorCore core;

        AgreementCheckboxListener(MiteTorCore core) {
            this.core = core;
        }

        /**
         * Flips the tag between "0" and "1" and swaps the drawable to match;
         * RegisterSubmitListener checks the tag, not the image.
         */
        public void onClick(View v) {
            if(v.getTag().toString().equals("0")) {
                this.core.agreementCheckbox.setImageResource(ResourceUtil.getDrawableId("ulu__checked"));
                this.core.agreementCheckbox.setTag("1");
            } else {
                this.core.agreementCheckbox.setImageResource(ResourceUtil.getDrawableId("ulu__checkbox"));
                this.core.agreementCheckbox.setTag("0");
            }
        }
    }

    /**
     * Posts one tracking event made of the game id, the role and server fields of role, the event
     * name, and eventValues as a JSON string.
     */
    static class TrackEventTask implements Runnable {
        final MiteTorCore core;
        final ULURole role;
        final String eventName;
        final Map eventValues;

        TrackEventTask(MiteTorCore core, ULURole role, String eventName, Map eventValues) {
            this.core = core;
            this.role = role;
            this.eventName = eventName;
            this.eventValues = eventValues;
        }

        public void run() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("gameId", AppInfoUtils.getGameId());
                jsonObject.put("roleId", this.role.getRoleId());
                jsonObject.put("roleName", this.role.getRoleName());
                jsonObject.put("serverId", this.role.getServerId());
                jsonObject.put("serverName", this.role.getServerName());
                jsonObject.put("eventName", this.eventName);
                JSONObject eventObject = new JSONObject();
                String key = null;
                // Keys are cast to String, so the map must use String keys; an empty map sends
                // "{}".
                Iterator iterator = this.eventValues.keySet().iterator();
                Logger.getInstance().log(this.getClass().getSimpleName(), "uluTrackEvent  eventValues size=" + this.eventValues.size());

                while(iterator.hasNext()) {
                    key = (String)iterator.next();
                    eventObject.put(key, this.eventValues.get(key));
                }

                // The values are sent as a string holding JSON, not as a nested object.
                jsonObject.put("eventValue", eventObject.toString());
                // post returns the answer, which is ignored here. If a JSONException is thrown
                // before this line, nothing is sent.
                HttpUtils.post(jsonObject.toString(), HttpUtils.trackEventUrl, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads notices. onPreExecute shows the loading dialog, doInBackground posts the game id,
     * token and current time, and onPostExecute either builds banners or finishes the passed
     * activity.
     */
    static class NoticesTask extends AsyncTask<String, Integer, String> {
        final MiteTorCore core;
        final Activity activity;

        NoticesTask(MiteTorCore core, Activity activity) {
            this.core = core;
            this.activity = activity;
        }

        /**
         * Returns null only when building the body fails; otherwise it returns whatever post
         * returns.
         */
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("clientId", AppInfoUtils.getGameId());
                jsonObject.put("token", AppInfoUtils.getToken());
                jsonObject.put("currentTime", System.currentTimeMillis());
                return HttpUtils.post(jsonObject.toString(), HttpUtils.noticeUrl, false);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.core.loadingDialog.dismiss();
            // An empty answer shows the generic error toast and finishes the passed activity.
            if(TextUtils.isEmpty(result)) {
                Toast.makeText(this.core.activity, AppInfoUtils.getErrorMessage(0, this.core.activity), Toast.LENGTH_SHORT).show();
                this.activity.finish();
            } else {
                try {
                    MiteTorCore.setResult(this.core, new JSONObject(result));
                    MiteTorCore.setStatus(this.core, JsonUtils.getInt(MiteTorCore.getResult(this.core), "status", 0));
                    if(MiteTorCore.getStatus(this.core) == 200) {
                        JSONObject data = MiteTorCore.getResult(this.core).getJSONObject("data");
                        // httpUrl is read once from data and given to every banner item.
                        String url = JsonUtils.getString(data, "httpUrl", "");
                        // getJSONArray throws if records is missing. The catch only prints, so the
                        // activity is neither finished nor shown a dialog.
                        JSONArray list = data.getJSONArray("records");
                        List<BannerItem> bannerItems = new ArrayList<>();
                        if(list.length() > 0) {
                            for(int i = 0; i < list.length(); ++i) {
                                JSONObject item = list.getJSONObject(i);
                                BannerItem bannerItem = new BannerItem();
                                bannerItem.setBgUrl(JsonUtils.getString(item, "bgUrl", ""));
                                bannerItem.setHttpUrl(url);
                                bannerItem.setTargetUrl(JsonUtils.getString(item, "targetUrl", ""));
                                bannerItem.setTitle(JsonUtils.getString(item, "title", ""));
                                // Only a flag of exactly 1 enables the target jump; 0, 2 or a
                                // missing flag leave it off.
                                if(JsonUtils.getInt(item, "targetJumpFlag", 0) == 1) {
                                    bannerItem.setTargetJump(true);
                                } else {
                                    bannerItem.setTargetJump(false);
                                }

                                bannerItems.add(bannerItem);
                            }

                            // The banner dialog is shown only when there is at least one record;
                            // an empty records array finishes the activity instead.
                            BannerDialog bannerDialog = new BannerDialog(this.activity, ResourceUtil.getStyleId("ulu_progress"));
                            bannerDialog.setItems(bannerItems);
                            bannerDialog.show();
                        } else {
                            this.activity.finish();
                        }
                    } else {
                        // Any status other than 200 finishes the activity and shows the error text
                        // for that status.
                        this.activity.finish();
                        Toast.makeText(this.activity, AppInfoUtils.getErrorMessage(MiteTorCore.getStatus(this.core), this.activity), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.core.loadingDialog.show();
        }
    }

    /**
     * Starts PayFlow with the same activity and loading dialog, so init must have run first.
     */
    static class PayFlowInitTask implements Runnable {
        final MiteTorCore core;

        PayFlowInitTask(MiteTorCore core) {
            this.core = core;
        }

        public void run() {
            PayFlow.getInstance().init(this.core.activity, this.core.loadingDialog);
        }
    }

    static class RegisterSubmitListener implements View.OnClickListener {
        final MiteTorCore core;
        private String pendingText;
        private String pendingTag;

        RegisterSubmitListener(MiteTorCore core) {
            this.core = core;
            this.pendingText = "";
            this.pendingTag = "";
        }

        /**
         * Checks run in order and stop at the first failure: agreement, email format, matching
         * passwords, a length of at least eight, then submission.
         */
        public void onClick(View v) {
            // A tag of "0" means the agreement box is unchecked, as toggled by AgreementCheckboxListener.
            // Registration stops until it is checked.
            if(this.core.agreementCheckbox.getTag().toString().equals("0")) {
                Toast.makeText(this.core.activity, ResourceUtil.getStringId("ulu_please_agree_agreement"), Toast.LENGTH_SHORT).show();
                return;
            }

            // Values are trimmed, so leading and trailing spaces count neither in the length check
            // nor in what is sent.
            String email = this.core.emailField.getText().toString().trim();
            String pwd = this.core.passwordField.getText().toString().trim();
            String confirmpassword = this.core.confirmField.getText().toString().trim();
            String RE_EMAIL = "^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            if(!email.matches(RE_EMAIL)) {
                Toast.makeText(this.core.activity, this.core.activity.getResources().getText(ResourceUtil.getStringId("ulu_error_mail")), Toast.LENGTH_SHORT).show();
            } else if(!pwd.equals(confirmpassword)) {
                Toast.makeText(this.core.activity, this.core.activity.getString(ResourceUtil.getStringId("ulu_password_inconsistent")), Toast.LENGTH_SHORT).show();
            } else if(pwd.length() < 8) {
                Toast.makeText(this.core.activity, this.core.activity.getString(ResourceUtil.getStringId("ulu_password_lenth")), Toast.LENGTH_SHORT).show();
            } else if(!TextUtils.isEmpty(pwd)) {
                // Type 2 is email, and the register dialog is what loginFailed reshows if the
                // request fails.
                this.core.registerPresenter.submit(this.core.loginType, 2, email, pwd, this.core.registerDialog);
            } else {
                Toast.makeText(this.core.activity, this.core.activity.getResources().getString(ResourceUtil.getStringId("ulu_no_password")), Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class PostRequestTask implements Runnable {
        final MiteTorCore core;
        final String body;

        PostRequestTask(MiteTorCore core, String body) {
            this.core = core;
            this.body = body;
        }

        /**
         * Runs on a worker thread. The answer, which may be null or empty, goes back as message 6
         * and is parsed on the handler's thread.
         */
        public void run() {
            String result = HttpUtils.post(this.body, HttpUtils.requestUrl, false);
            // obtain takes a message from the pool; it is sent and not recycled here, since the
            // looper recycles it after delivery.
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = result;
            MiteTorCore.getHandler(this.core).sendMessage(msg);
        }
    }

    /**
     * Lets LoginDialogStart build the login dialog through the DialogInitListener interface.
     */
    static class LoginDialogInit implements DialogInitListener {
        final MiteTorCore core;

        LoginDialogInit(MiteTorCore core) {
            this.core = core;
        }

        public void onInit(Activity activity) {
            this.core.displayLoginDialogInit(activity);
        }
    }

    static class GuestLoginListener implements View.OnClickListener {
        final MiteTorCore core;

        GuestLoginListener(MiteTorCore core) {
            this.core = core;
        }

        /**
         * If the flag stored by the last successful login asks for binding, the login dialog is
         * closed and the bind-email dialog is shown first. Otherwise a guest request with type 1
         * and empty credentials is sent at once.
         */
        public void onClick(View v) {
            if(AppInfoUtils.shouldBindEmail()) {
                this.core.loginDialog.dismiss();
                ULUManager.getInstance().getmBidEmail().show(new DialogActionCallback() {
                    @Override
                    public void onSuccess() {
                        // Success closes the bind dialog and brings the login dialog back without
                        // sending a request.
                        GuestLoginListener.this.core.getmBidEmail().getDialog().dismiss();
                        GuestLoginListener.this.core.loginDialog.show();
                    }

                    @Override
                    public void onFailure() {
                        // Failure goes ahead with the guest login; loginDialog is passed so that
                        // loginFailed reshows it if this request fails too.
                        GuestLoginListener.this.core.loginPresenter.submit(GuestLoginListener.this.core.loginType, 1, "", "", GuestLoginListener.this.core.loginDialog);
                    }

                    @Override
                    public boolean shouldRetry() {
                        return false;
                    }
                });
            } else {
                this.core.loginPresenter.submit(this.core.loginType, 1, "", "", this.core.loginDialog);
            }
        }
    }

    static class OpenRegisterListener implements View.OnClickListener {
        final MiteTorCore core;

        OpenRegisterListener(MiteTorCore core) {
            this.core = core;
        }

        public void onClick(View v) {
            // The login dialog closes before the register dialog is built, and registDialog then
            // replaces the shared fields.
            this.core.loginDialog.dismiss();
            this.core.registDialog();
        }
    }

    static class EmailLoginListener implements View.OnClickListener {
        final MiteTorCore core;

        EmailLoginListener(MiteTorCore core) {
            this.core = core;
        }

        /**
         * Runs the same checks as registration apart from the agreement and the confirmation:
         * email format, a length of at least eight, then a type 2 login request.
         */
        public void onClick(View v) {
            String email = this.core.emailField.getText().toString().trim();
            String pwd = this.core.passwordField.getText().toString().trim();
            String RE_EMAIL = "^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            if(!email.matches(RE_EMAIL)) {
                Toast.makeText(this.core.activity, this.core.activity.getResources().getText(ResourceUtil.getStringId("ulu_error_mail")), Toast.LENGTH_SHORT).show();
            } else if(pwd.length() < 8) {
                Toast.makeText(this.core.activity, this.core.activity.getString(ResourceUtil.getStringId("ulu_password_lenth")), Toast.LENGTH_SHORT).show();
            } else if(!TextUtils.isEmpty(pwd)) {
                this.core.loginPresenter.submit(this.core.loginType, 2, email, pwd, this.core.loginDialog);
            } else {
                Toast.makeText(this.core.activity, this.core.activity.getResources().getString(ResourceUtil.getStringId("ulu_no_password")), Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class FacebookLoginListener implements View.OnClickListener {
        final MiteTorCore core;

        FacebookLoginListener(MiteTorCore core) {
            this.core = core;
        }

        /**
         * Same as the other third-party button: a toast only, with no request sent.
         */
        public void onClick(View v) {
            Toast.makeText(this.core.activity, this.core.activity.getString(ResourceUtil.getStringId("ulu_no_third_login")), Toast.LENGTH_SHORT).show();
        }
    }
}
