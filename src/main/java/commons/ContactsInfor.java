/*
 * Reads the phone contacts through the content resolver and turns each row's display name and
 * number into a PhoneItem. Numbers are normalized with formatNumber, and the list is then ordered
 * by name with Chinese collation. getContact is the entry point and returns an empty list when the
 * query gives no cursor or no rows. formatNumber is static and also usable on its own.
 */
package commons;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import bean.PhoneItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/** 联系人信息类  */
public class ContactsInfor {
	/** 上下文 */
	private Context mContext;

	public ContactsInfor(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public ArrayList<PhoneItem> getContact() {
		ArrayList<PhoneItem> list = new ArrayList<PhoneItem>();
		// The projection order fixes the indexes read below: 0 is the name and 1 is the number.
		String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };
		Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
				projection, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor != null && cursor.getCount() > 0) {
				// A new cursor sits before its first row, so moveToFirst is needed; the do-while
				// then reads each row once until moveToNext returns false.
				cursor.moveToFirst();

				do {
					PhoneItem item = new PhoneItem();
					item.setName(cursor.getString(0));
					item.setPhoneNum(formatNumber(cursor.getString(1)));
					list.add(item);

				} while (cursor.moveToNext());
				cursor.close();
			}

			sortForName(list);
		} else if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	// 中文排序
	private void sortForName(ArrayList<PhoneItem> list) {
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Comparator<PhoneItem> comparatorName = new Comparator<PhoneItem>() {

			@Override
			public int compare(PhoneItem item1, PhoneItem item2) {
				// Appending "" turns a null name into the text "null", so the collator never
				// receives null.
				if (item1.getName() != item2.getName()) {
					return collator.compare(item1.getName() + "", item2.getName()
							+ "");
				} else {
					return collator.compare(item2.getName() + "",
							item1.getName() + "");
				}

			}
		};
		Collections.sort(list, comparatorName);
	}

	public static String formatNumber(String number) {
		if (number == null) {
			return "";
		}
		if (number.contains("-")) {
			number = number.replace("-", "");
		}
		if (number.length() > 11) {
			if (number.startsWith("+86")) {
				number = number.substring(3);
			}
			if (number.startsWith("86")) {
				number = number.substring(2);
			}
		}
		if (number.startsWith("+")) {
			number = number.substring(1);
		}
		// Spaces go last, after the length check. For example, "+86 138 0000 0000" (17 chars)
		// loses "+86", giving " 138 0000 0000", which then becomes "13800000000".
		if (number.contains(" ")) {
			number = number.replace(" ", "");
		}
		return number;
	}
}
