package com.mitetor;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mitetor.utils.ResourceUtil;

class MiteTorCore$10 implements View.OnClickListener {
    final MiteTorCore core;
    private String pendingText;
    private String pendingTag;

    MiteTorCore$10(MiteTorCore core) {
        this.core = core;
        this.pendingText = "";
        this.pendingTag = "";
    }

    public void onClick(View v) {
        // A tag of "0" means the agreement box is unchecked, as toggled by MiteTorCore$6.
        // Registration stops until it is checked.
        if(this.core.agreementCheckbox.getTag().toString().equals("0")) {
            Toast.makeText(this.core.activity, ResourceUtil.getStringId("ulu_please_agree_agreement"), 0).show();
            return;
        }

        String email = this.core.emailField.getText().toString().trim();
        String pwd = this.core.passwordField.getText().toString().trim();
        String confirmpassword = this.core.confirmField.getText().toString().trim();
        String RE_EMAIL = "^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        // Checks run in order: email format, then matching confirmation, then at least 8
        // characters after trimming. Only the first failure is shown.
        if(!email.matches(RE_EMAIL)) {
            Toast.makeText(this.core.activity, this.core.activity.getResources().getText(ResourceUtil.getStringId("ulu_error_mail")), 0).show();
        } else if(!pwd.equals(confirmpassword)) {
            Toast.makeText(this.core.activity, this.core.activity.getString(ResourceUtil.getStringId("ulu_password_inconsistent")), 0).show();
        } else if(pwd.length() < 8) {
            Toast.makeText(this.core.activity, this.core.activity.getString(ResourceUtil.getStringId("ulu_password_lenth")), 0).show();
        } else if(!TextUtils.isEmpty(pwd)) {
            // Type 2 sends the email and password through the register presenter.
            this.core.registerPresenter.submit(this.core.loginType, 2, email, pwd, this.core.registerDialog);
        } else {
            Toast.makeText(this.core.activity, this.core.activity.getResources().getString(ResourceUtil.getStringId("ulu_no_password")), 0).show();
        }
    }
}
