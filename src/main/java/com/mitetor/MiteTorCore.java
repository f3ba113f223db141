package com.mitetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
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
import com.mitetor.Bean.ULUUser;
import com.mitetor.uluinterface.AdIdCallback2;
import com.mitetor.uluinterface.LoginCallback;
import com.mitetor.utils.AdvertisingIdStore;
import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.LanguageUtils;
import com.mitetor.utils.Logger2;
import com.mitetor.utils.ResourceUtil;
import com.mitetor.view.BindEmailDialog;
import com.mitetor.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton behind the ULU login UI: the login, registration and bind-email dialogs (built in code,
 * their listeners are the MiteTorCore$N classes), the login requests and their answers. It also
 * binds to the Play services advertising id service and reports the id through a callback.
 */
public class MiteTorCore {

    private static MiteTorCore instance;
    private Context context;
    private AdIdServiceConnection adConnection;

    Activity activity;
    Context appContext;
    LoadingDialog loadingDialog;
    Dialog loginDialog;
    Dialog registerDialog;
    LoginCallback loginCallback;
    int loginType;
    ImageView agreementCheckbox;
    EditText emailField;
    EditText passwordField;
    EditText confirmField;
    Presenter loginPresenter;
    Presenter registerPresenter;

    private JSONObject result;
    private int status;
    private Handler handler;
    private BindEmailDialog mBindEmail;
    /** The dialog the running request was sent from; it stays open when the request fails. */
    private Dialog submittedDialog;
    private ULUUser user;

    private MiteTorCore() {

    }

    public static MiteTorCore getInstance() {
        if (instance == null) {
            instance = new MiteTorCore();
        }
        return instance;
    }

    /**
     * Binds the core to the game activity. Runs on the main thread, whose looper delivers the
     * request answers (MiteTorCore$1).
     */
    void init(Activity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.loadingDialog = loadingDialog;
        this.handler = new MiteTorCore$1(this);
        this.loginPresenter = new Presenter("login");
        this.registerPresenter = new Presenter("register");
        this.mBindEmail = new BindEmailDialog(activity, loadingDialog);
    }

    /**
     * Shows the login dialog on the UI thread.
     */
    void UILogin(int loginType) {
        this.loginType = loginType;
        activity.runOnUiThread(new LoginDialogStart());
    }

    void displayLoginDialogInit(Activity activity) {
        dismiss(loginDialog);
        loginDialog = new Dialog(activity);
        loginDialog.setTitle(text("ulu_login_title"));
        loginDialog.setCancelable(false);
        LinearLayout layout = column(activity);
        emailField = field(activity, "ulu_email_hint", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField = field(activity, "ulu_password_hint", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(emailField);
        layout.addView(passwordField);
        layout.addView(button(activity, "ulu_login", new MiteTorCore$15(this)));
        layout.addView(button(activity, "ulu_guest_login", new MiteTorCore$13(this)));
        layout.addView(button(activity, "ulu_register", new MiteTorCore$14(this)));
        layout.addView(button(activity, "ulu_google_login", new MiteTorCore$2(this)));
        layout.addView(button(activity, "ulu_facebook_login", new MiteTorCore$16(this)));
        layout.addView(button(activity, "ulu_close", new MiteTorCore$3(this)));
        loginDialog.setContentView(layout);
        loginDialog.show();
    }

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
        agreementCheckbox.setTag("0");
        agreementCheckbox.setContentDescription(text("ulu_agree_terms"));
        agreementCheckbox.setOnClickListener(new MiteTorCore$6(this));
        TextView agreeText = new TextView(activity);
        agreeText.setText(text("ulu_agree_terms"));
        agreement.addView(agreementCheckbox);
        agreement.addView(agreeText);
        agreement.addView(button(activity, "ulu_user_agreement", new MiteTorCore$5(this)));
        layout.addView(agreement);
        layout.addView(button(activity, "ulu_register_submit", new MiteTorCore$10(this)));
        layout.addView(button(activity, "ulu_back", new MiteTorCore$4(this)));
        registerDialog.setContentView(layout);
        registerDialog.show();
    }

    /**
     * The user/login answer: status 200 logs the account in; anything else shows the server's
     * message (or the text for the status) and leaves the dialog open.
     */
    void handleResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            loginFailed(AppInfoUtils.getErrorMessage(0, activity));
            return;
        }
        try {
            setResult(this, new JSONObject(response));
            setStatus(this, JsonUtils.getInt(result, "status", 0));
            if (status != 200) {
                String message = JsonUtils.getString(result, "message", "");
                loginFailed(TextUtils.isEmpty(message) ? AppInfoUtils.getErrorMessage(status, activity) : message);
                return;
            }
            JSONObject data = result.getJSONObject("data");
            String uid = JsonUtils.getString(data, "uid", "");
            String token = JsonUtils.getString(data, "token", "");
            boolean needBindEmail = data.optBoolean("needBindEmail", false);
            AppInfoUtils.setSession(uid, token);
            AppInfoUtils.setShouldBindEmail(needBindEmail);
            if (needBindEmail) {
                mBindEmail.setAccount(uid, token);
            }
            user = new ULUUser(uid, token);
            dismiss(loginDialog);
            dismiss(registerDialog);
            loginCallback.onResult(loginType, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            loginFailed(AppInfoUtils.getErrorMessage(0, activity));
        }
    }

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
        long timestamp = System.currentTimeMillis();
        body.put("timestamp", timestamp);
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
        user = null;
        AppInfoUtils.setSession(null, null);
    }

    /**
     * The host activity is going away: close the SDK's dialogs and release the ad-id binding if one
     * was made.
     */
    void onDestroy() {
        dismiss(loginDialog);
        dismiss(registerDialog);
        if (mBindEmail != null) {
            dismiss(mBindEmail.getDialog());
        }
        dismiss(loadingDialog);
        if (adConnection != null) {
            unbindAdService();
            adConnection = null;
        }
    }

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

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private String text(String name) {
        return activity.getString(ResourceUtil.getStringId(name));
    }

    private LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }

    private EditText field(Context context, String hintName, int variation) {
        EditText field = new EditText(context);
        field.setHint(text(hintName));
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
     * loading dialog and posts on a worker thread (MiteTorCore$11); the answer reaches
     * handleResponse on the main thread.
     */
    class Presenter {
        private final String action;

        Presenter(String action) {
            this.action = action;
        }

        void submit(int loginType, int type, String email, String pwd, Dialog dialog) {
            MiteTorCore.this.loginType = loginType;
            submittedDialog = dialog;
            try {
                String body = buildRequestBody(action, type, email, pwd, null, null).toString();
                handler.sendEmptyMessage(5);
                new Thread(new MiteTorCore$11(MiteTorCore.this, body)).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the login dialog (MiteTorCore$12) on the UI thread.
     */
    class LoginDialogStart implements Runnable {
        public void run() {
            new MiteTorCore$12(MiteTorCore.this).onInit(activity);
        }
    }

    /**
     * The id arrives later in onServiceConnected, not on return. The context is kept so
     * unbindAdService can use it.
     */
    public void fetchAdvertisingId(Context context, AdIdCallback2 adIdCallback) {
        this.context = context;
        PackageManager pm = this.context.getPackageManager();
        try {
            // The lookup result is not used. A missing Play Store only prints a stack trace, and
            // binding still goes ahead.
            pm.getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each call replaces the stored connection, so unbindAdService only unbinds the most
        // recent binding.
        adConnection = new AdIdServiceConnection(adIdCallback);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        this.context.bindService(intent, adConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only valid after fetchAdvertisingId; before that, context and adConnection are null.
     */
    public void unbindAdService() {
        context.unbindService(adConnection);
    }
    class AdIdServiceConnection implements ServiceConnection {

        private AdIdCallback2 callback;

        public AdIdServiceConnection(AdIdCallback2 callback){
            this.callback = callback;
        };

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.getInstance().log(AdvertisingIdClient.class.getSimpleName(), "onServiceConnected");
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
                String adId = reply.readString();
                // Stored before onGetSuccess so code run from the callback can already read it.
                AdvertisingIdStore.setAdvertisingId(adId);
                callback.onGetSuccess(adId);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
