package com.mitetor;

import android.os.Message;

import com.mitetor.utils.HttpUtils;

class MiteTorCore$11 implements Runnable {
    final MiteTorCore core;
    final String body;

    MiteTorCore$11(MiteTorCore core, String body) {
        this.core = core;
        this.body = body;
    }

    /**
     * Runs off the main thread. The blocking post result goes to the handler as message 6, which
     * closes the loading dialog and handles the response.
     */
    public void run() {
        String result = HttpUtils.post(this.body, HttpUtils.requestUrl, false);
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = result;
        MiteTorCore.getHandler(this.core).sendMessage(msg);
    }
}
