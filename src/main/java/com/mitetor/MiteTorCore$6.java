package com.mitetor;

import android.view.View;

import com.mitetor.utils.ResourceUtil;

class MiteTorCore$6 implements View.OnClickListener {
    final MiteTorCore core;

    MiteTorCore$6(MiteTorCore core) {
        this.core = core;
    }

    /**
     * Reads the clicked view's tag but updates agreementCheckbox, so this listener belongs on that
     * view. Image and tag change together.
     */
    public void onClick(View v) {
        if(v.getTag().toString().equals("0")) {
            this.core.agreementCheckbox.setImageResource(ResourceUtil.getDrawableId("ulu__checked"));
            this.core.agreementCheckbox.setTag("1");
        } else {
            this.core.agreementCheckbox.setImageResource(ResourceUtil.getDrawableId("ulu__checkbox"));
            this.core.agreementCheckbox.setTag("0");
        }
    }
}
