/*
 * Lazily created singleton that reads and writes a few settings in one private SharedPreferences
 * file named ColorfulBuy. It stores the saved username and password, a first-open flag, a
 * close-site flag and two guide flags for home and cart. Every method takes a Context and opens
 * the file with mode 0, the private mode. Every write uses commit, which blocks until the value is
 * written.
 */
package com.android.xwtech.o2o;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    /**
     * These are public key names used directly by the guide setters and getters; the getters
     * return true until false has been stored.
     */
    public final static String GUIDE_HOME = "guide_home";
    public final static String GUIDE_CART = "guide_cart";

    private final static String PREFERENCES_NAME = "ColorfulBuy";

    private final static String KEY_USERNAME = "username";
    private final static String KEY_PASSWORD = "password";
    /**
     * Stored data lives under the exact string "frist_open", so changing it would orphan values
     * already saved on devices.
     */
    private final static String KEY_FIRST_OPEN = "frist_open"; // 第一次打开
    private final static String KEY_CLOSE_SITE = "close_site"; // 关闭用户供应商

    private static PreferencesHelper mInstance;

    private PreferencesHelper() {

    }

    /**
     * synchronized so that concurrent first calls cannot each create an instance; the object holds
     * no state beyond constants.
     */
    public static synchronized PreferencesHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PreferencesHelper();
        }
        return mInstance;
    }

    /** pwd: the password's MD5 that the server signs in with, never the password itself. */
    public void saveUserInfo(Context context, String username, String pwd) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_USERNAME, username);
        edit.putString(KEY_PASSWORD, pwd);
        edit.commit();
    }

    public void clearUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        // Removes only the two credential keys; the first-open, close-site and guide flags survive
        // MainApplication.logout.
        sp.edit().remove(KEY_USERNAME).remove(KEY_PASSWORD).commit();
    }

    public String getUsername(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        // When nothing is saved this returns the given default instead of null, so callers check
        // for emptiness.
        return sp.getString(KEY_USERNAME, "");
    }

    public String getPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        return sp.getString(KEY_PASSWORD, "");
    }

    public void setFirstOpen(Context context, boolean firstOpen) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        sp.edit().putBoolean(KEY_FIRST_OPEN, firstOpen).commit();
    }

    public boolean isFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        // Defaults to true, so a fresh install reports a first open until setFirstOpen(false) is
        // stored.
        return sp.getBoolean(KEY_FIRST_OPEN, true);
    }

    public void setCloseSite(Context context, boolean closeSite) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        sp.edit().putBoolean(KEY_CLOSE_SITE, closeSite).commit();
    }

    public boolean getCloseSite(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        // Defaults to false when the flag has never been written.
        return sp.getBoolean(KEY_CLOSE_SITE, false);
    }

    public void setGuideHome(Context context, boolean isFirst) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        sp.edit().putBoolean(GUIDE_HOME, isFirst).commit();
    }

    public void setGuideCart(Context context, boolean isFirst) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        sp.edit().putBoolean(GUIDE_CART, isFirst).commit();
    }

    public boolean getGuideHome(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        return sp.getBoolean(GUIDE_HOME, true);
    }

    public boolean getGuideCart(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, 0);
        return sp.getBoolean(GUIDE_CART, true);
    }

}
