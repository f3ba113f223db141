package com.mitetor;

import android.app.Activity;

import com.mitetor.uluinterface.DialogInitListener;

class MiteTorCore$12 implements DialogInitListener {
    final MiteTorCore core;

    MiteTorCore$12(MiteTorCore core) {
        this.core = core;
    }

    /**
     * Builds the login dialog once the dialog layer hands over an activity.
     */
    public void onInit(Activity activity) {
        this.core.displayLoginDialogInit(activity);
    }
}
