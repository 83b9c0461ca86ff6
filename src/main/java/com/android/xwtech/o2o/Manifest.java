/*
 * Exposes the app's custom JPush message permission name as a constant.
 */
package com.android.xwtech.o2o;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.android.xwtech.o2o.permission.JPUSH_MESSAGE";
    }
}
