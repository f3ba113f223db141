/*
 * Each call to show builds a new dialog with email and password fields. The bind button checks the
 * input locally, then posts a bind request on a background thread, and onAnswer handles the reply
 * back on the UI thread. setAccount must run before bind is pressed, since the request carries uid
 * and token, and a successful bind clears both along with the bind-email flag in AppInfoUtils.
 */
package com.mitetor.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mitetor.MiteTorCore;
import com.mitetor.uluinterface.DialogActionCallback;
import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a guest for an email and password and binds them to the guest account (the account of the
 * last login answer that asked for it). The one instance belongs to MiteTorCore.
 */
public class BindEmailDialog {

    private static final String RE_EMAIL = "^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

    private final Activity activity;
    private final LoadingDialog loadingDialog;
    /**
     * Null before the first show; each show replaces it.
     */
    private Dialog dialog;
    private String uid;
    private String token;

    public BindEmailDialog(Activity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    /**
     * The guest account the email is bound to.
     */
    public void setAccount(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Success leaves the dialog open for the caller to dismiss; cancel, or an error the callback
     * does not retry, closes it and reports onFailure.
     */
    public void show(final DialogActionCallback callback) {
        dialog = new Dialog(activity);
        dialog.setTitle(text("ulu_bind_email_title"));
        // Back and outside taps do not close it, so every exit goes through the buttons' handling.
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2.0 the padding is 32 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        final EditText emailField = new EditText(activity);
        emailField.setHint(text("ulu_email_hint"));
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText passwordField = new EditText(activity);
        passwordField.setHint(text("ulu_password_hint"));
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button bind = new Button(activity);
        bind.setText(text("ulu_bind"));
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so the length check does not count surrounding spaces.
                submit(emailField.getText().toString().trim(), passwordField.getText().toString().trim(), callback);
            }
        });
        Button cancel = new Button(activity);
        cancel.setText(text("ulu_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting, so the callback sees the dialog already closed.
                dialog.dismiss();
                callback.onFailure();
            }
        });
        layout.addView(emailField);
        layout.addView(passwordField);
        layout.addView(bind);
        layout.addView(cancel);
        dialog.setContentView(layout);
        dialog.show();
    }

    private void submit(String email, String pwd, final DialogActionCallback callback) {
        // Input errors only show a toast; the dialog stays open and no request is sent.
        if (!email.matches(RE_EMAIL)) {
            toast(text("ulu_error_mail"));
            return;
        }
        if (pwd.length() < 8) {
            toast(text("ulu_password_lenth"));
            return;
        }
        final String body;
        try {
            body = MiteTorCore.getInstance().buildRequestBody("bind", 2, email, pwd, uid, token).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Shown before the thread starts and dismissed first in onAnswer, on every outcome.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking, so it runs off the main thread; null means no usable answer.
                final String result = HttpUtils.post(body, HttpUtils.requestUrl, false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(result, callback);
                    }
                });
            }
        }).start();
    }

    private void onAnswer(String result, DialogActionCallback callback) {
        loadingDialog.dismiss();
        // A null, empty or unparsable answer leaves status at 0, which is handled as an error with
        // the text for code 0.
        int status = 0;
        String message = "";
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                status = JsonUtils.getInt(json, "status", 0);
                message = JsonUtils.getString(json, "message", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only status 200 counts as bound; the flag and the stored account are cleared, so a later
        // bind needs setAccount again.
        if (status == 200) {
            AppInfoUtils.setShouldBindEmail(false);
            setAccount(null, null);
            callback.onSuccess();
            return;
        }
        // The server's message is preferred; when it is empty, the text comes from getErrorMessage
        // for the status, e.g. "ulu_error_500" for 500.
        toast(TextUtils.isEmpty(message) ? AppInfoUtils.getErrorMessage(status, activity) : message);
        // With retry the dialog stays open, and the user can press bind again for the same
        // account.
        if (!callback.shouldRetry()) {
            dialog.dismiss();
            callback.onFailure();
        }
    }

    private String text(String name) {
        return activity.getString(ResourceUtil.getStringId(name));
    }

    private void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
