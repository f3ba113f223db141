/*
 * Declares a non-instantiable-from-outside helper whose static fields hold a context, a flag, one
 * instance, a callback, three connections, a lock object, a handler thread with its handler and
 * four cached strings; every method is native, so all reads and writes of that state happen
 * outside Java.
 */
package com.bun.miitmdid.supplier.client;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

// All behaviour lives in native code, which binds these methods by name.
public class IdSupplierHelper {
    private static Context context;
    /**
     * Starts false; no Java method in this class writes it, so only native code can change it.
     */
    private static boolean initialized = false;
    private static IdSupplierHelper instance = null;
    private static Callback2 callback = null;
    private static Connection primaryConnection = null;
    private static Connection secondaryConnection = null;
    private static Connection tertiaryConnection = null;
    /**
     * Assigned once at class load; no Java code here reassigns it.
     */
    private static Object lock = new Object();
    private static HandlerThread handlerThread = null;
    private static Handler handler = null;
    /**
     * These four strings start null and no Java code here assigns them.
     */
    private static String oaidCache = null;
    private static String vaidCache = null;
    private static String aaidCache = null;
    private static String udidCache = null;

    /**
     * Private and empty, so instances can be created only from within this class, including its
     * native methods.
     */
    private IdSupplierHelper() {
    }

    public static native IdSupplierHelper a(Context context);

    private static native void f();

    private static native void a(Context context, int code, String message);

    public static native String a(String key, String defaultValue);

    public static native void c();

    public native boolean a();

    public native String b();

    public native String a(String value);

    public native String b(String value);

    public native void a(int code, String message);

    private native void b(int code, String message);

    /**
     * Static with package access, so other classes in this package can call these natively
     * implemented methods.
     */
    static native String access$2300(String value);

    static native Callback2 access$2800();

    static native Object access$2900();
}
