package com.sydevo.android.upgrade;

/**
 * What DownloadManager reports, always on the main thread.
 */
public interface DownloadCallback {
    /**
     * progress in 1/10000 of the file size.
     */
    void onProgress(int progress);

    void onError(String message);

    /**
     * The file is downloaded and its hash checked.
     */
    void onCompleted();
}
