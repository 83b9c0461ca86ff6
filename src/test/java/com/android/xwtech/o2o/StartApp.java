/*
 * Walks the app from the activity that the launcher intent names, through the guide, to the home
 * screen with its list loaded. After each screen, show prints the window's text and writes a PNG
 * of the decor view. The step field numbers the files in the order the screens are shown, so the
 * run leaves three files, start-1 through start-3.
 */
package com.android.xwtech.o2o;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.android.xwtech.o2o.activity.GuideActivity;
import com.android.xwtech.o2o.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): the app from its launcher screen, with the stand-in server, as a new user:
 * splash, guide, home screen. Prints each screen's text and saves a screenshot of each under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	/**
	 * Counts the screens shown so far; show increments it before use, so the first file is
	 * numbered 1.
	 */
	private int step;

	@Test
	public void start() throws Exception {
		// The launcher activity is resolved through the package manager, so the run starts
		// wherever the manifest points rather than at a named class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() takes the activity through create, start and resume, so its decor view is laid
		// out with a real size before show draws it.
		Activity screen = show(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get());
		GuideActivity guide = (GuideActivity) show(start(GuideActivity.class, next(screen, GuideActivity.class)));
		guide.findViewById(R.id.btn_enter).performClick();
		MainActivity main = start(MainActivity.class, opened(guide, MainActivity.class));
		ListView list = (ListView) main.findViewById(R.id.listView);
		// The list is waited on until its adapter holds more than two rows; idling the main looper
		// for two more seconds lets work posted with delays run before the screenshot.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		show(main);
	}

	private Activity show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// For example, the third screen shown, MainActivity, is saved as
		// target/start-3-MainActivity.png.
		String name = String.format("target/start-%d-%s.png", ++step, activity.getClass().getSimpleName());
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")\n" + text(root));
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The directory is made first, because FileOutputStream cannot create a missing parent
		// directory.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream(name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return activity;
	}
}
