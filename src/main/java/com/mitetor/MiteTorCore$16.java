package com.mitetor;

import android.view.View;
import android.widget.Toast;

import com.mitetor.utils.ResourceUtil;

class MiteTorCore$16 implements View.OnClickListener {
    final MiteTorCore core;

    MiteTorCore$16(MiteTorCore core) {
        this.core = core;
    }

    /**
     * Third-party login only shows a toast here; no login is attempted.
     */
    public void onClick(View v) {
        Toast.makeText(this.core.activity, this.core.activity.getString(ResourceUtil.getStringId("ulu_no_third_login")), 0).show();
    }
}
