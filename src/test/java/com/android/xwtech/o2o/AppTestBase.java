package com.android.xwtech.o2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.xwtech.o2o.activity.LoginActivity;
import com.android.xwtech.o2o.volley.NetworkClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

/** Starts a fresh stand-in shop server for each test and points the app's hosts at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The seeded user of stubs/server/shop.json. */
	protected static final String PHONE = "13800138000", PASSWORD = "123456";
	protected ShopServer server;
	/** The screens alive and resumed in this test: closed after it, so their timers tick into no later test. */
	private final Set<Activity> alive = new LinkedHashSet<>(), resumed = new HashSet<>();

	@Before
	public void startServer() {
		server = ShopServer.start();
		// Routes every plain-http request of the app to the local server, whatever host it names;
		// https does not go through this proxy property.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// The sets are filled from here on, so only screens created during this test get closed
		// after it.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) { alive.add(a); }
			public void onActivityResumed(Activity a) { resumed.add(a); }
			public void onActivityPaused(Activity a) { resumed.remove(a); }
			public void onActivityDestroyed(Activity a) { alive.remove(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
		});
	}

	@After
	public void stopServer() throws ReflectiveOperationException {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Copies, because the lifecycle callbacks remove entries from these sets during the loop.
		// Pausing comes before destroying, as in a real lifecycle.
		for (Activity a : new ArrayList<>(resumed)) instrumentation.callActivityOnPause(a);
		for (Activity a : new ArrayList<>(alive)) instrumentation.callActivityOnDestroy(a);
		// The server stops only after the screens are closed, so no timer of theirs runs against a
		// server that is gone.
		server.stop();
		// Robolectric drops the main looper's pending messages after a test, Volley's deliveries among them, and a request
		// never delivered holds back every later one to its URL: the next test gets a new queue, as at an app start.
		NetworkClient.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().stop();
		// Clearing the singleton makes the next getInstance build a fresh client and queue.
		// Renaming the field breaks this with NoSuchFieldException.
		Field client = NetworkClient.class.getDeclaredField("mInstance");
		client.setAccessible(true);
		client.set(null, null);
	}

	/**
	 * Runs the main looper until the condition holds, as the app's answers arrive on Volley's threads; its clock
	 * moves with the time waited, so layout passes run between timer ticks as on a device.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		// 2000 rounds of 5 ms move the looper clock 10 s and take at least 10 s of real time
		// before failing.
		for (int i = 0; i < 2000; i++) {
			// The looper is idled before the check, so a result delivered in this round is already
			// seen.
			ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The screen that the activity opens next, waiting for it. */
	protected static Intent next(Activity activity, Class<?> screen) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return opened(activity, screen);
	}

	/** The screen that the activity opened last, or fails. */
	protected static Intent opened(Activity activity, Class<?> screen) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next == null) fail("no screen opened, wanted " + screen.getSimpleName());
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	protected static String toast() {
		// A toast posted to the main looper shows only once the looper runs.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	/** All the text that the shown views of this tree hold. */
	protected static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is GONE or INVISIBLE is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		// Buttons are TextViews too, so their labels count. Each text ends with a newline.
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}

	protected static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** Signs the seeded user in through the sign-in screen. */
	protected static void signIn() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username_edittext, PHONE);
		type(login, R.id.login_password_edittext, PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> MainApplication.getInstance().getUserinfo() != null);
	}

	protected static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/** Pulls the list down as a finger does. */
	protected static void pullDown(View list) {
		long t = System.currentTimeMillis();
		// All three events share one down time and so form a single gesture: a 590 px drag
		// downward over 100 ms.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Pulls the list down and waits until its refresh has ended. */
	protected static void refresh(Activity screen, int listId) {
		pullDown(screen.findViewById(listId));
		// The refreshing label must show at once, before any answer, or this wait would pass
		// without a refresh having run.
		assertTrue(text(screen).contains("正在刷新"));
		waitFor(() -> !text(screen).contains("正在刷新"));
	}

	/** The same with the server gone: the screen says so. */
	protected static void refreshFails(Activity screen, int listId) {
		// Reset first, so toast() cannot return a toast from before this refresh.
		ShadowToast.reset();
		refresh(screen, listId);
		assertEquals("网络请求失败，请检查网络是否连接", toast());
	}

	/** The server knows the signed-in user no more, so it answers the user's requests with a 400. */
	protected void forgetUser() {
		// Holds the shop's monitor, as every access to server.shop in these tests does.
		synchronized (server.shop) {
			server.shop.users.clear();
		}
	}
}
