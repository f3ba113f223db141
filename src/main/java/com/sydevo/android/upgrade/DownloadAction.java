package com.sydevo.android.upgrade;

/**
 * What a press on the pause/resume button does next.
 */
public interface DownloadAction {
    void execute();
}
