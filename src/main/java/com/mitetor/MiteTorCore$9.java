package com.mitetor;

class MiteTorCore$9 implements Runnable {
    final MiteTorCore core;

    MiteTorCore$9(MiteTorCore core) {
        this.core = core;
    }

    public void run() {
        PayFlow.getInstance().init(this.core.activity, this.core.loadingDialog);
    }
}
