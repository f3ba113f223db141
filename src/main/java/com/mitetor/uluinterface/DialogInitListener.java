/*
 * One method; the implementer builds its dialog on the activity passed in.
 */
package com.mitetor.uluinterface;

import android.app.Activity;

/**
 * Hands the activity over on which a dialog is to be built.
 */
public interface DialogInitListener {
    void onInit(Activity activity);
}
