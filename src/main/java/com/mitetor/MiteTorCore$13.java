package com.mitetor;

import android.view.View;

import com.mitetor.uluinterface.DialogActionCallback;
import com.mitetor.utils.AppInfoUtils;

class MiteTorCore$13 implements View.OnClickListener {
    final MiteTorCore core;

    MiteTorCore$13(MiteTorCore core) {
        this.core = core;
    }

    public void onClick(View v) {
        // When an email binding is required, the login dialog hides while the binding dialog
        // shows. Success returns to the login dialog, and failure submits the type 1 login anyway.
        if(AppInfoUtils.shouldBindEmail()) {
            this.core.loginDialog.dismiss();
            ULUManager.getInstance().getmBidEmail().show(new DialogActionCallback() {
                @Override
                public void onSuccess() {
                    MiteTorCore$13.this.core.getmBidEmail().getDialog().dismiss();
                    MiteTorCore$13.this.core.loginDialog.show();
                }

                @Override
                public void onFailure() {
                    MiteTorCore$13.this.core.loginPresenter.submit(MiteTorCore$13.this.core.loginType, 1, "", "", MiteTorCore$13.this.core.loginDialog);
                }

                @Override
                public boolean shouldRetry() {
                    return false;
                }
            });
        } else {
            // Type 1 is submitted with empty email and password.
            this.core.loginPresenter.submit(this.core.loginType, 1, "", "", this.core.loginDialog);
        }
    }
}
