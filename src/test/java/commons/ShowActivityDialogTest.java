/*
 * Opens ShowActivityDialog with the no-network type and works with the dialog it shows. The OK
 * button must start the wireless settings screen and finish the activity, and the cancel button or
 * a cancel must only finish it.
 */
package commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityDialogTest {

	private ShowActivityDialog open() {
		return Robolectric.buildActivity(ShowActivityDialog.class,
				new Intent().putExtra("type", ShowActivityDialog.NO_NET_DIALOG)).setup().get();
	}

	@Test
	public void noNetDialogOpensTheNetworkSettingsAndCloses() {
		ShowActivityDialog page = open();
		// The page's content is a Dialog, fetched as the most recently shown one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("网络设置", ((TextView) dialog.findViewById(R.id.button_ok)).getText().toString());
		dialog.findViewById(R.id.button_ok).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
		assertTrue(page.isFinishing());
	}

	@Test
	public void closingOrCancellingTheNoNetDialogOnlyFinishes() {
		ShowActivityDialog page = open();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		assertTrue(page.isFinishing());

		ShowActivityDialog other = open();
		ShadowDialog.getLatestDialog().cancel();
		// Dialog.cancel delivers its cancel and dismiss callbacks through a handler, so the looper
		// must be idled before finishing can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
		// Null means no settings intent was started on cancel.
		assertEquals(null, shadowOf(other).getNextStartedActivity());
	}
}
