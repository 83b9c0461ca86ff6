package com.android.xwtech.o2o;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
