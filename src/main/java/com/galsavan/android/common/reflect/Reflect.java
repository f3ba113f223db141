/*
 * Reflection helper that calls a static method by name and returns null early when the class or
 * the name is missing.
 */
package com.galsavan.android.common.reflect;

import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;

import java.lang.reflect.Method;

/**
 * Calls members that are looked up by name. Failures are logged and give null; no checked
 * exception leaves these methods.
 */
public class Reflect {
    private static final String TAG = Reflect.class.getSimpleName();

    /**
     * Invokes a static method declared by the class itself (any visibility).
     */
    @KeepIt
    public static Object invokeStaticDeclaredMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object[] args) {
        if (clazz == null || methodName == null) {
            return null;
        }
        try {
            // getDeclaredMethod searches only this class, not its superclasses, and needs the
            // exact parameter types; null parameterTypes means none.
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            // invoke takes a null receiver for a static method; a void method also yields null, so
            // null alone doesn't mean failure.
            return method.invoke(null, args);
        } catch (Exception e) {
            Log.w(TAG, "invokeStaticDeclaredMethod " + clazz.getName() + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
