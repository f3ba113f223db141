/*
 * Puts an activity into sticky immersive full-screen mode. It reads six View SYSTEM_UI_FLAG
 * constants by name, ORs them into one mask and calls setSystemUiVisibility on the window's decor
 * view through reflection.
 */
package com.galsavan.android.utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.common.reflect.ReflectionUtil;

public class HideVirtualButtonUtil {

  private static final String TAG = HideVirtualButtonUtil.class.getSimpleName();

  @KeepIt
  public static void hide(final Activity activity) {
    // The KITKAT gate matches the API level where SYSTEM_UI_FLAG_IMMERSIVE_STICKY appeared; older
    // devices get no call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        int flag = ((Integer)ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION")).intValue() |
          ((Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN")).intValue() |
          ((Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION")).intValue() |
          ((Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN")).intValue() |
          ((Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY")).intValue() |
          ((Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE")).intValue();
        ReflectionUtil.invokeInstanceMethod(activity.getWindow().getDecorView(), "setSystemUiVisibility", new Class[] {Integer.TYPE}, new Object[] {Integer.valueOf(flag)});
      } catch (NullPointerException ex) {
        Log.e(TAG, "hideVirtualButton", ex);
      }
    }
  }
}
