package main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import apistub.ApiStub;
import business.BizData;
import commons.PreferencesData;
import commons.SystemUtils;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ScratchShots {
	static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("/tmp/mainres/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
	static void settle() throws Exception {
		for (int i = 0; i < 60; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }
	}

	@Test
	public void shots() throws Exception {
		ApiStub.start();
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferencesData.setShowGuide(app, true);
		PreferencesData.setShowAd(app, SystemUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd"));
		PreferencesData.setUpdateTime(app, SystemUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd"));
		BizData.setUserSelectedInfo(app, MainScreenTest.PLAN);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		shot(main, "home");
		main.findViewById(R.id.tab_icon_2).performClick(); settle();
		shot(main, "rec");
		main.findViewById(R.id.tab_icon_3).performClick(); settle();
		shot(main, "cheap");
		main.findViewById(R.id.tab_icon_4).performClick(); settle();
		shot(main, "my");
		Intent intent = new Intent(app, MainActivity.class).putExtra("isShowLastGuidePage", true);
		MainActivity n = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle();
		shot(n, "notice");
		PreferencesData.setUpdateTime(app, "");
		n.mainHelper.wedNoticeFragment.getView().findViewById(R.id.btn_1).performClick();
		settle();
		shot(n, "afternotice");
		Activity ad = Robolectric.buildActivity(ShowAdPage.class).setup().get();
		settle();
		shot(ad, "ad");
	}
}
