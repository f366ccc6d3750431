package main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiStub;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"): starts the app as its users do, the manifest's launcher
 * activity with its Application, against the API stand-in on loopback; follows the activities that
 * the app starts until one stays, writes target/start-screen.png of that screen and prints the
 * texts it shows. Its name keeps it out of the default test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiStub.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity", intent);
		Activity activity = null;
		// An activity that finishes after starting another hands over to it; the loop stops at the
		// first activity that stays or starts nothing.
		while (intent != null) {
			System.out.println("start: " + intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// Background work and the screen's delayed messages (3 s of its clock).
			for (int i = 0; i < 60; i++) {
				// The real sleep lets background threads run, while idleFor moves the main
				// looper's clock by the same 50 ms: 60 rounds make 3 s.
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			// A started intent without a component is not followed.
			intent = activity.isFinishing() && next != null && next.getComponent() != null ? next : null;
		}
		System.out.println("screen: " + activity.getClass().getName());

		View root = activity.getWindow().getDecorView();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		// Measured and laid out at exactly the display size, so that the drawing has the
		// configured w360dp-h640dp size.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "start-screen.png");
		// The directory may not exist yet on a clean checkout.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("png: " + png.getAbsolutePath());
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A hidden view hides all of its children, so the walk stops here.
		if (!view.isShown()) {
			return;
		}
		// Only what is on the screen: a pager's other pages lie outside it.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& view.getGlobalVisibleRect(new Rect())) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
