package com.mitetor;

import android.view.View;

class MiteTorCore$4 implements View.OnClickListener {
    final MiteTorCore core;

    MiteTorCore$4(MiteTorCore core) {
        this.core = core;
    }

    public void onClick(View v) {
        // The login UI opens before the registration dialog is dismissed.
        MiteTorCore sdkCore = this.core;
        sdkCore.UILogin(sdkCore.loginType);
        this.core.registerDialog.dismiss();
    }
}
