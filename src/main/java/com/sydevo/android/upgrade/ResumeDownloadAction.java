/*
 * Logs a message and asks its DownloadControl to start or continue the download, doing nothing
 * when no control was given.
 */
package com.sydevo.android.upgrade;

import android.util.Log;

public class ResumeDownloadAction implements DownloadAction {
	private static final String TAG = ResumeDownloadAction.class.getSimpleName();
	private DownloadControl listener = null;

	public ResumeDownloadAction(DownloadControl listener) {
		this.listener = listener;
	}

	@Override
	public void execute() {
		Log.i(TAG, "##F II: 开始/继续下载");
		if (listener != null) {
			listener.resumeDownload();
		}
	}
}
