package com.sydevo.android.upgrade;

import android.app.Activity;

/**
 * Drives one package download (DownloadManager); held by the upgrade screen.
 */
public interface DownloadController {
    void applyTask(DownloadInfo info);

    void start();

    void pause();

    void resume();

    void installApk(Activity activity);
}
