/*
 * Reflection helpers over public members, resolved from the target's runtime class or from a given
 * class: test that a method exists, call it, or read a static field. None of them reaches
 * non-public members.
 */
package com.galsavan.android.common.reflect;

import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;

import java.lang.reflect.Method;

/**
 * Looks up public members by name. Lookup or call failures are logged and give false or null.
 */
public class ReflectionUtil {
    private static final String TAG = ReflectionUtil.class.getSimpleName();

    /**
     * True when the target's class (or a superclass) has a public method with this signature.
     */
    @KeepIt
    public static boolean existsInstanceMethod(Object target, String methodName, Class<?>[] parameterTypes) {
        if (target == null || methodName == null) {
            return false;
        }
        try {
            // getMethod finds public methods, inherited ones included, by exact parameter types;
            // null parameterTypes means no parameters.
            target.getClass().getMethod(methodName, parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Calls a public method of the target's class hierarchy and returns its result.
     */
    @KeepIt
    public static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        if (target == null || methodName == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            // A void method returns null too, so the result can't tell a void call from a failure.
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.w(TAG, "invokeInstanceMethod " + target.getClass().getName() + "." + methodName + " failed: " + e);
            return null;
        }
    }

    /**
     * Value of a public static field, for example an Integer constant.
     */
    @KeepIt
    public static Object getConstantValue(Class<?> clazz, String fieldName) {
        if (clazz == null || fieldName == null) {
            return null;
        }
        try {
            // get(null) reads a static field with no instance; a primitive value comes back boxed,
            // so an int constant arrives as an Integer.
            return clazz.getField(fieldName).get(null);
        } catch (Exception e) {
            Log.w(TAG, "getConstantValue " + clazz.getName() + "." + fieldName + " failed: " + e);
            return null;
        }
    }
}
