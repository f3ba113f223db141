/*
 * Lets an object launch an activity from a given Activity and later handle the result that comes
 * back.
 */
package com.galsavan.android.base;

import android.app.Activity;
import android.content.Intent;

public interface IActivityResult {
    boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void startForResult(Activity context);
}
