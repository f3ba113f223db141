package com.mitetor;

import android.os.Handler;
import android.os.Message;

class MiteTorCore$1 extends Handler {
    final MiteTorCore core;

    MiteTorCore$1(MiteTorCore core) {
        this.core = core;
    }

    /**
     * Message 5 shows the loading dialog. Message 6 dismisses it and passes msg.obj as the
     * response string.
     */
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 6: {
                this.core.loadingDialog.dismiss();
                this.core.handleResponse((String)msg.obj);
                break;
            }
            case 5: {
                this.core.loadingDialog.show();
            }
        }
    }
}
