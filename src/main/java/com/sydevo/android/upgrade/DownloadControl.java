package com.sydevo.android.upgrade;

/**
 * Receiver of the pause/resume actions (the upgrade screen).
 */
public interface DownloadControl {
    void pauseDownload();

    void resumeDownload();
}
