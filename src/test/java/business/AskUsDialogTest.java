/*
 * Drives AskUsDialog under Robolectric. Each test shows the dialog, clicks one row of its list and
 * checks the Intent that the click started. Row 0 composes an SMS and row 1 places a call. The SMS
 * text is built from the hotel item, or from the current page when no item is set.
 */
package business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import bean.HotelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
public class AskUsDialogTest {

	/**
	 * Shows the dialog, clicks the row and checks that the click also dismissed it. The started
	 * Intent is popped from the activity's shadow, so each call sees only the start its own click
	 * made.
	 */
	private static Intent choose(Activity activity, AskUsDialog ask, int row) {
		ask.showAskDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.my_list_view);
		list.performItemClick(null, row, row);
		assertFalse(dialog.isShowing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void smsAsksAboutTheShownItemAndCallDialsTheHotline() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AskUsDialog ask = new AskUsDialog(activity, 1);
		HotelItem item = new HotelItem();
		item.item_type = 3;
		item.sname = "喜宴楼";
		item.gname = "婚宴套餐";
		// The price is kept in hundredths: 899900 appears in the message as 8999.
		item.price = 899900;
		ask.setHotelItem(item);

		Intent sms = choose(activity, ask, 0);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("13800000000", sms.getStringExtra("address"));
		assertEquals("我想咨询喜宴楼的婚宴套餐，价格为8999元，请速与我联系", sms.getStringExtra("sms_body"));

		Intent call = choose(activity, ask, 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getData().toString());
	}

	@Test
	public void fromTheHomePageTheSmsNamesTheCurrentPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No hotel item is set here, so the message names the page given to setCurrentPage rather
		// than an item.
		AskUsDialog ask = new AskUsDialog(activity, 0);
		ask.setCurrentPage(1);
		assertEquals("我想咨询婚纱摄影的相关信息，请速与我联系", choose(activity, ask, 0).getStringExtra("sms_body"));
	}
}
