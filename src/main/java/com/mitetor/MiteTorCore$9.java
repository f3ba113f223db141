package com.mitetor;

import com.mitetor.uluinterface.PayFlowListener;

class MiteTorCore$9 implements Runnable {
    final MiteTorCore core;

    MiteTorCore$9(MiteTorCore core) {
        this.core = core;
    }

    public void run() {
        // core must implement PayFlowListener, or this cast throws ClassCastException.
        PayFlow.getInstance().init(this.core.activity, (PayFlowListener) this.core);
    }
}
