package com.mitetor;

import android.view.View;

class MiteTorCore$14 implements View.OnClickListener {
    final MiteTorCore core;

    MiteTorCore$14(MiteTorCore core) {
        this.core = core;
    }

    public void onClick(View v) {
        // The login dialog closes before registration opens, so only one dialog is visible.
        this.core.loginDialog.dismiss();
        this.core.registDialog();
    }
}
