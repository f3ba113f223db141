package com.mitetor;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mitetor.utils.ResourceUtil;

class MiteTorCore$15 implements View.OnClickListener {
    final MiteTorCore core;

    MiteTorCore$15(MiteTorCore core) {
        this.core = core;
    }

    /**
     * Same checks as registration, without the confirmation field or the agreement box. For
     * example, " abc1234 " trims to 7 characters and is rejected.
     */
    public void onClick(View v) {
        String email = this.core.emailField.getText().toString().trim();
        String pwd = this.core.passwordField.getText().toString().trim();
        String RE_EMAIL = "^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        if(!email.matches(RE_EMAIL)) {
            Toast.makeText(this.core.activity, this.core.activity.getResources().getText(ResourceUtil.getStringId("ulu_error_mail")), 0).show();
        } else if(pwd.length() < 8) {
            Toast.makeText(this.core.activity, this.core.activity.getString(ResourceUtil.getStringId("ulu_password_lenth")), 0).show();
        } else if(!TextUtils.isEmpty(pwd)) {
            // Type 2 sends the email and password through the login presenter.
            this.core.loginPresenter.submit(this.core.loginType, 2, email, pwd, this.core.loginDialog);
        } else {
            Toast.makeText(this.core.activity, this.core.activity.getResources().getString(ResourceUtil.getStringId("ulu_no_password")), 0).show();
        }
    }
}
