/*
 * Thin wrapper over android.util.Log that derives the tag from the first argument: a Class gives
 * its simple name, any other object the simple name of its runtime class.
 */
package com.android.xwtech.o2o.utils;

import android.util.Log;

public class Logger {

    /**
     * Recursion stops after one step because getClass returns a Class; a null argument throws
     * NullPointerException at getClass.
     */
    private static String getTagName(Object thiz) {
        if (thiz instanceof Class<?>) {
            return ((Class<?>) thiz).getSimpleName();
        }
        return getTagName(thiz.getClass());
    }

    public static void d( Object thiz, String msg) {
        Log.d(getTagName(thiz), msg);
    }

    public static void w( Object thiz, String msg) {
        Log.w(getTagName(thiz), msg);
    }

    public static void i( Object thiz, String msg) {
        Log.i(getTagName(thiz), msg);
    }

    public static void e( Object thiz, String msg) {
        Log.e(getTagName(thiz), msg);
    }

    public static void e( Object thiz, Throwable e) {
        // Logs an empty message together with the throwable's stack trace.
        Log.e(getTagName(thiz), "", e);
    }

    public static void e( Object thiz, String msg, Throwable e) {
        Log.e(getTagName(thiz), msg, e);
    }

    class BuildConfig {
        public final static boolean DEBUG = true;
    }
}
