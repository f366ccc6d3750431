/*
 * Covers the fourth tab's rows and recommended apps and the registration screen, with ApiStub
 * answering the requests. setUp marks the guide, ad and update check as done and saves
 * MainScreenTest.PLAN, so MainActivity opens straight onto the main page. Registration tests go
 * through askCode, which types a number and waits for the code-sent toast. They then read the code
 * from ApiStub.sentCode and type it as a user would. Outcomes are read from toasts, the stored uid
 * and the activity's result, and where no view shows them, from private fields through
 * ReflectionHelpers.
 */
package main;

import static base.AppThreads.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apistub.ApiStub;

import base.AppThreads;

import bean.HotelItem;
import bean.RecAppItem;
import bean.UserConditionMap;

import business.BizData;
import business.MyFavorites;

import commons.PreferencesData;
import commons.SystemUtils;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import other.About;
import other.FavoriteData;
import other.NotifyMsgListActivity;
import other.WebsiteActivity;
import other.WechatActivity;
import other.WedManager;

import view.RichStyleEditText;

import xlk.marry.business.R;

/** My page's rows and apps, and registration, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
	private Application app;

	@Before
	public void setUp() {
		ApiStub.start();
		ApiStub.reset();
		app = RuntimeEnvironment.getApplication();
		String today = SystemUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
		PreferencesData.setShowGuide(app, true);
		PreferencesData.setShowAd(app, today);
		PreferencesData.setUpdateTime(app, today);
		// The wizard's record as WedBudgetActivity saves it: budgets in yuan, as strings.
		BizData.setUserSelectedInfo(app, MainScreenTest.PLAN);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The fields are RichStyleEditText wrappers, so text goes into their inner EditText.
	 */
	private static EditText edit(Activity a, int id) {
		return ((RichStyleEditText) a.findViewById(id)).getEditText();
	}

	/**
	 * Compares against the latest toast only, so an earlier toast with the same text does not
	 * count.
	 */
	private static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	@Test
	public void myPageRowsOpenTheirScreensAndAppsTheirLinks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_icon_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final LinearLayout apps = (LinearLayout) main.findViewById(R.id.layout_rec_app);
		// Waits for the three apps to load, then drops the intents started so far so each row's
		// click is read alone.
		until(() -> apps.getChildCount() == 3);
		shadowOf(main).clearNextStartedActivities();
		// rows skips view_4, and each index pairs a row with its label and the screen it starts.
		int[] rows = {R.id.view_0, R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_5, R.id.view_6};
		String[] names = {"我的收藏", "消息通知", "联系婚礼管家", "关于我们", "微信公众号", "官方网站"};
		Class<?>[] screens = {MyFavorites.class, NotifyMsgListActivity.class, WedManager.class, About.class,
				WechatActivity.class, WebsiteActivity.class};
		for (int i = 0; i < rows.length; i++) {
			View row = main.findViewById(rows[i]);
			assertEquals(names[i], text(row, R.id.textView));
			row.performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// The stand-in's three other apps, each with its icon and name; the app's own is not offered.
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals("喜帖助手", text(apps.getChildAt(0), R.id.textView));
		assertEquals("婚期倒计时", text(apps.getChildAt(2), R.id.textView));
		assertNotNull(((ImageView) apps.getChildAt(0).findViewById(R.id.imageView)).getDrawable());
		apps.getChildAt(0).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("/download/example.wedding.invite.apk"));
		// An https link opens as well.
		List<RecAppItem> listed = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentByTag("tag_4"), "mAppsList");
		// The fragment tagged tag_4 keeps its loaded apps in the private mAppsList, and changing
		// an entry in place alters what the next click opens.
		listed.get(1).appDownLoadUrl = "https://apps.example/album.apk";
		apps.getChildAt(1).performClick();
		assertEquals("https://apps.example/album.apk", shadowOf(main).getNextStartedActivity().getDataString());
		// An app without a download link tells so.
		apps.getChildAt(2).performClick();
		// With no download link nothing is started, and a toast is shown instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(toasted("下载链接已经失效，请稍后重试。"));
	}

	/** The apps' answer reaches a page that has already gone with its screen: it is dropped. */
	@Test
	public void appsAnsweredAfterTheScreenHasGoneAreDropped() throws Exception {
		// Keeps the controller so the activity can be destroyed before the apps request is
		// answered.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screen.get().findViewById(R.id.tab_icon_4).performClick();
		screen.get().getSupportFragmentManager().executePendingTransactions();
		LinearLayout apps = (LinearLayout) screen.get().findViewById(R.id.layout_rec_app);
		// Destroying the screen first and draining afterwards makes the answer arrive after the
		// page is gone, and the list stays empty.
		screen.pause().stop().destroy();
		AppThreads.drain();
		assertEquals(0, apps.getChildCount());
	}

	/** Opens the registration with the phone number typed and a code asked for; returns once it is sent. */
	private RegisterActivity askCode(String phone) throws Exception {
		// Builds a new RegisterActivity on each call; the click sends the typed number to ApiStub,
		// which records the code.
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		edit(a, R.id.xlkedt_phone_num).setText(phone);
		a.findViewById(R.id.btn_request_verify_code).performClick();
		until(() -> toasted("验证码发送成功"));
		return a;
	}

	/** The code the stand-in sent by "SMS", as the user reads it; the app is not told it. */
	private static String code(RegisterActivity a) {
		// Reads the code for the number currently typed, so the phone field must still hold it.
		return ApiStub.sentCode(edit(a, R.id.xlkedt_phone_num).getText().toString());
	}

	@Test
	public void registrationKeepsTheUidAndHandsOverTheLocalFavourites() throws Exception {
		// A favourite saved locally before registering; afterwards the local list is empty and the
		// server has sid 1001 under the new uid.
		HotelItem shop = new HotelItem();
		shop.sid = "1001";
		shop.item_type = 1;
		FavoriteData.setFavoriteItem(app, shop);
		RegisterActivity a = askCode("13800138000");
		Button resend = (Button) a.findViewById(R.id.btn_request_verify_code);
		// While the resend countdown runs, the button is disabled and its text ends with the
		// seconds-left suffix.
		assertFalse(resend.isEnabled());
		assertTrue(resend.getText().toString().endsWith("秒后重新发送"));
		edit(a, R.id.xlkedt_verify_code).setText(code(a));
		a.findViewById(R.id.btn_next).performClick();
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		String uid = PreferencesData.getUid(app);
		// The stored uid is numeric and at least 10001.
		assertTrue(Integer.parseInt(uid) >= 10001);
		assertTrue(FavoriteData.getFavoriteList(app).isEmpty());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast sent is the favourites sync.
		assertEquals("ACTION_SYNC_COOKIES_FAVORITE", sent.get(sent.size() - 1).getAction());
		assertTrue(ApiStub.post("get_favorite_shop_list", "{\"uid\":\"" + uid + "\"}").contains("\"sid\":\"1001\""));
	}

	@Test
	public void partnerBudgetIsChangedOnlyWhenConfirmed() throws Exception {
		// The groom's registration on this same phone, with a budget, is what makes the bride's
		// sign-up below ask about changing it.
		RegisterActivity a = askCode("13900139000");
		// The groom registered this phone, with its code, and his budget first.
		String groom = ApiStub.post("register_and_assign_budget", "{\"register_phone\":\"13900139000\",\"gender\":\"M\","
				+ "\"is_commit\":\"0\",\"wed_feast\":\"9000000\",\"check_code\":\"" + code(a) + "\"}");
		edit(a, R.id.xlkedt_verify_code).setText(code(a));
		a.findViewById(R.id.btn_next).performClick();
		// The dialog appears once the server answers, and the uid is already stored before the
		// user decides.
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您的另一半设置了预算，是否修改？", text(ask.getWindow().getDecorView(), R.id.message));
		assertEquals(SystemUtils.ParseJson(groom, "uid"), PreferencesData.getUid(app));
		assertFalse(a.isFinishing());

		// Confirming sends the budgets, then the screen finishes with RESULT_OK.
		ask.findViewById(R.id.button_ok).performClick();
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Each send carried the record's budgets once in fen; the record itself stays in yuan.
		Map<String, Object> record = ((UserConditionMap) ReflectionHelpers.getField(a, "mUserCoditionMap")).map;
		// Converting yuan to fen multiplies by 100, so wed_feast 100000 goes out as 10000000, yet
		// the map still reads 100000.
		assertEquals("100000 20000 30000",
				record.get("wed_feast") + " " + record.get("wed_dress") + " " + record.get("wed_celebration"));
	}

	@Test
	public void badNumberWrongCodeAndStaleCodeAreRefused() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Ten digits fail the local length check before any request is made, so the toast is
		// already there without a wait.
		edit(a, R.id.xlkedt_phone_num).setText("1380013800");
		a.findViewById(R.id.btn_request_verify_code).performClick();
		assertTrue(toasted("请检查手机号是否正确"));
		// Eleven digits, but no mobile number: the server refuses it.
		edit(a, R.id.xlkedt_phone_num).setText("23800138000");
		// This refusal comes from the server, so it is awaited.
		a.findViewById(R.id.btn_request_verify_code).performClick();
		until(() -> toasted("手机号格式错误，请检查手机号是否正确"));
		// A code typed without a valid number is refused locally with a prompt to correct the
		// number.
		edit(a, R.id.xlkedt_verify_code).setText("1234");
		a.findViewById(R.id.btn_next).performClick();
		assertTrue(toasted("请输入正确手机号"));

		a = askCode("13800138000");
		String right = code(a);
		// Two digits fail the local four-digit check.
		edit(a, R.id.xlkedt_verify_code).setText("12");
		a.findViewById(R.id.btn_next).performClick();
		assertTrue(toasted("请输入4位验证码"));
		// Changes only the first digit, so 4821 becomes 5821 and 9821 becomes 0821; the code keeps
		// its length but never matches.
		edit(a, R.id.xlkedt_verify_code).setText(right.charAt(0) == '9' ? "0" + right.substring(1) : (char) (right.charAt(0) + 1) + right.substring(1));
		a.findViewById(R.id.btn_next).performClick();
		// The server checks the code: a wrong one is refused there.
		until(() -> toasted("验证码不正确"));
		assertFalse(a.isFinishing());
		// Half an hour after it was sent the right code is too old.
		ReflectionHelpers.setField(a, "mLatestResTime", System.currentTimeMillis() - 31 * 60 * 1000L);
		// The send time was moved back 31 × 60 × 1000 = 1,860,000 ms, which is 31 minutes and past
		// the 30-minute limit, so even the right code is refused without a server call.
		edit(a, R.id.xlkedt_verify_code).setText(right);
		a.findViewById(R.id.btn_next).performClick();
		assertTrue(toasted("验证码超过30分钟已经失效，请点击重发"));
		assertFalse(a.isFinishing());
		// No uid is stored after any of these refusals.
		assertEquals("", PreferencesData.getUid(app));
	}
}
