// Stand-in for the JPush SDK entry point cn.jpush.android.api.JPushInterface (push service not available here):
// no pushes arrive; the stopped/resumed state and the alias are kept in SharedPreferences "jpush" (keys "stopped", "alias").
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFS_NAME = "jpush";
	private static final String KEY_STOPPED = "stopped";
	private static final String KEY_ALIAS = "alias";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Nothing to log: the stand-in has no connection. */
	public static void setDebugMode(boolean debug) {
	}

	/** Nothing to connect to. */
	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	/** Usage statistics only in the real SDK. */
	public static void onResume(Context context) {
	}

	/** Usage statistics only in the real SDK. */
	public static void onPause(Context context) {
	}

	/** Keeps the alias and answers 0 (success) on the main looper; tags are not set, so they come back null. */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		prefs(context).edit().putString(KEY_ALIAS, alias).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}
}
