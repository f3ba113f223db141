/*
 * Logs a message and asks its DownloadControl to pause the download, doing nothing when no control
 * was given.
 */
package com.sydevo.android.upgrade;

import android.util.Log;

public class PauseDownloadAction implements DownloadAction {
    private static final String TAG = PauseDownloadAction.class.getSimpleName();
    private DownloadControl listener = null;

    public PauseDownloadAction(DownloadControl listener) {
        this.listener = listener;
    }

    @Override
    public void execute() {
        Log.i(TAG, "##F II: 暂停下载");

        if (listener != null) {
            listener.pauseDownload();
        }
    }
}
