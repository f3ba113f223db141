package com.mitetor;

import android.view.View;

class MiteTorCore$3 implements View.OnClickListener {
    final MiteTorCore core;

    MiteTorCore$3(MiteTorCore core) {
        this.core = core;
    }

    public void onClick(View v) {
        // Reports -3 to the login callback before the dialog closes.
        this.core.loginCallback.onResult(this.core.loginType, -3);
        this.core.loginDialog.dismiss();
    }
}
