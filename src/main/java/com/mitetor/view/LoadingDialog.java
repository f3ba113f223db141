package com.mitetor.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.mitetor.utils.ResourceUtil;

/**
 * The SDK's progress dialog, shown while a request runs. Build it on the main thread.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, ResourceUtil.getStyleId("ulu_progress"));
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
