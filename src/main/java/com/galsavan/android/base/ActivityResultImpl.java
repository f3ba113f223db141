/*
 * Launches an activity of a fixed class for a result and hands the matching result to a one-shot
 * response callback. startForResult copies the caller's extras into the new intent and takes a
 * fresh request code from a counter shared by every instance. The host must then pass each
 * incoming result to onActivityResult, which claims it only when the code matches the latest
 * launch.
 */
package com.galsavan.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class ActivityResultImpl implements IActivityResult {

    public static final String RESULT_CODE = "intent_key_callback_result_code";
    public static final String RESULT_DESC = "intent_key_callback_result_desc";
    public static final String EXTRA_DATA = "intent_key_callback_extradata";

    /**
     * Shared by all instances and bumped before use, so the first code issued is 1001 and the next
     * is 1002.
     */
    private static int mAllocateRequestCode;

    private IInternalResponse<Parcelable> mResponse;
    private Class<?> mClass;

    private int mRequestCode;

    static {
        mAllocateRequestCode = 1000;
    }

    public ActivityResultImpl(IInternalResponse<Parcelable> response, Class<?> intentTo){
        mClass = intentTo;
        mResponse = response;
    }

    private Intent intentFactory(Activity context){
        Intent intent = new Intent();

        Bundle extras = context.getIntent().getExtras();
        if (extras != null)
            intent.putExtras(extras);

        intent.setClass(context, mClass);
        return intent;
    }

    @Override
    public boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // False lets the host offer the result to other handlers.
        if (requestCode != mRequestCode)
            return false;

        if (mResponse != null) {
            // An activity cancelled or finished without a result gives no intent: read as one
            // without extras.
            if (data == null)
                data = new Intent();
            // A missing code reads as 0.
            int code = data.getIntExtra(RESULT_CODE, 0);
            String desc = data.getStringExtra(RESULT_DESC);
            Parcelable ext = data.getParcelableExtra(EXTRA_DATA);
            mResponse.onInternalResponse(code, desc, ext);
            // Cleared so that a repeated result with the same code is still claimed, but the
            // callback never fires twice.
            mResponse = null;
        }

        return true;
    }

    @Override
    public void startForResult(Activity context) {
        // Each launch overwrites the stored code, so only the latest launch's result is matched.
        mRequestCode = ++mAllocateRequestCode;
        Intent intent = intentFactory(context);
        context.startActivityForResult(intent, mRequestCode);
    }
}
