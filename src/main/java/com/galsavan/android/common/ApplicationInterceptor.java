/*
 * Holds one process-wide instance, created on the first getInstance call through a holder class,
 * which the JVM initializes once even under concurrent calls. The constructor loads the named
 * handler class by reflection, creates it through its no-argument constructor and casts it to
 * IApplicationInterceptor. Each handle method then forwards to that handler when it is present.
 */
package com.galsavan.android.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.InvocationTargetException;

// Delegates to a handler class loaded by name; without it every handler reports false.
public class ApplicationInterceptor {

    private static final String TAG = ApplicationInterceptor.class.getSimpleName();

    /**
     * The class must exist under this exact name and have an accessible no-argument constructor,
     * or the handler stays null.
     */
    private static final String ClassName = "com.galsavan.android.fusion.platform.ApplicationInterceptor";

    private IApplicationInterceptor mHandler;

    private static class Holder {
        private static final ApplicationInterceptor instance_ = new ApplicationInterceptor();
    }

    private ApplicationInterceptor() {
        mHandler = (IApplicationInterceptor) instance();
    }

    public static ApplicationInterceptor getInstance() {
        return Holder.instance_;
    }

    private Object instance() {
        Class<?> c = null;
        try {
            c = Class.forName(ClassName);
            return c.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean handleAttachBaseContext(Application application, Context context) {
        return mHandler != null ? mHandler.handleAttachBaseContext(application, context) : false;
    }

    public boolean handleOnConfigurationChanged(Application application, Configuration configuration) {
        return mHandler != null ? mHandler.handleOnConfigurationChanged(application, configuration) : false;
    }

    public boolean handleOnCreate(Application application) {
        return mHandler != null ? mHandler.handleOnCreate(application) : false;
    }

    /**
     * Returns true without consulting the handler, even when no handler was loaded; the
     * trim-memory handler does the same.
     */
    public boolean handleOnLowMemory(Application application) {
        return true;
    }

    public boolean handleOnTerminate(Application application) {
        return mHandler != null ? mHandler.handleOnTerminate(application) : false;
    }

    public boolean handleOnTrimMemory(Application application) {
        return true;
    }
}
