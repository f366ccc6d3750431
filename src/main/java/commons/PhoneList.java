/*
 * Shows the device's contacts in a list and returns the user's pick to the caller as JSON through
 * setResult. The "select_type" extra picks the mode. In single mode, a row tap returns that
 * contact under "phone_item". In multiple mode, taps toggle rows in checkedList and the finish
 * menu returns the whole set under "phone_list". Contacts load on a background thread and reach
 * the main thread through mHandler, which replaces the list the adapter reads.
 */
package commons;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.PhoneItem;

import com.google.gson.Gson;

import java.util.ArrayList;

import xlk.marry.business.R;

public class PhoneList extends BaseActivity {
	private Gson gson = new Gson();
	private ListView mListView;
	private ListAdapter mAdapter;
	private ArrayList<PhoneItem> mContactsList = new ArrayList<PhoneItem>();
	/**
	 * Holds the contacts picked in multiple mode; contains and remove match through PhoneItem's
	 * equals, and the size drives the count in the title.
	 */
	private ArrayList<PhoneItem> checkedList = new ArrayList<PhoneItem>();

	/**
	 * Stays -1 when the caller sends no "select_type"; rows then show checkboxes but taps do
	 * nothing and no finish menu is added.
	 */
	private int mSelectedType;
	private String titleStr = "选择联系人";
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 100 is the only message sent, posted by the contact load thread with the loaded list,
			// which is swapped in here on the main thread.
			if (msg.what == Value.SUCCESS) {
				mContactsList = (ArrayList<PhoneItem>) msg.obj;
				if (mContactsList.size() > 0) {
					removeProgress();
				} else {
					showEmptyView("没有联系人~~");
				}
				// Needed because the adapter keeps no copy: it reads mContactsList directly, which
				// now refers to the new list.
				mAdapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.common_list);
		mSelectedType = getIntent().getIntExtra("select_type", -1);
		String title = getIntent().getStringExtra("title");
		// A missing "title" extra keeps the default; titleStr is also the base the selection count
		// is appended to.
		if (title != null) {
			titleStr = title;
		}
		setTitle(titleStr);

		mListView = (ListView) findViewById(R.id.wed_listView);
		mAdapter = new ListAdapter(this);
		mListView.setAdapter(mAdapter);

		if (mSelectedType == Constants.PHONE_LIST_SELECT_MULTIPLE) {
			addMenu(R.drawable.finish_icon, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pressing finish with nothing picked only shows a toast and keeps the screen
					// open.
					if (checkedList.size() <= 0) {
						Toast.makeText(PhoneList.this, "请选择联系人", Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent it = new Intent();
						// The picks go back as one JSON array string, which Gson can turn back
						// into PhoneItem objects.
						it.putExtra("phone_list", gson.toJson(checkedList));
						setResult(RESULT_OK, it);
						finish();
					}
				}
			});
		}

		getContactsList();
	}

	private void getContactsList() {
		showProgress();
		new Thread() {
			public void run() {
				// Runs off the main thread; the list is handed whole to the main thread via message
				// 100, where the adapter reads it.
				ContactsInfor mContactsInfor = new ContactsInfor(PhoneList.this);
				mHandler.obtainMessage(100, mContactsInfor.getContact()).sendToTarget();
			};
		}.start();
	}

	private class ListAdapter extends BaseAdapter {
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mContactsList.size();
		}

		@Override
		public PhoneItem getItem(int position) {
			return mContactsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.inv_contact_item, null);
				holder.item_title = (TextView) convertView
						.findViewById(R.id.inv_item_title);
				holder.item_content = (TextView) convertView
						.findViewById(R.id.inv_item_content);
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.item);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.inv_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PhoneItem contactsItem = mContactsList.get(position);
			// The checked state is set both ways on every bind, because a recycled row still
			// carries the check mark of the contact it showed before.
			if (mSelectedType == Constants.PHONE_lIST_SELECT_SINGLE) {
				holder.checkbox.setVisibility(View.GONE);
			} else {
				if (checkedList.contains(contactsItem)) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}
			}
			holder.item_title.setText(contactsItem.getName());
			holder.item_content.setText(contactsItem.getPhoneNum());
			// A new listener is set on each bind so that it captures the contact shown now, not
			// the one this recycled row held earlier.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectedType == Constants.PHONE_lIST_SELECT_SINGLE) {
						Intent it = new Intent();
						it.putExtra("phone_item", gson.toJson(contactsItem));
						setResult(RESULT_OK, it);
						finish();
					} else if (mSelectedType == Constants.PHONE_LIST_SELECT_MULTIPLE) {
						// A second tap on the same contact removes it again.
						if (checkedList.contains(contactsItem)) {
							checkedList.remove(contactsItem);
						} else {
							checkedList.add(contactsItem);
						}

						// With two picks the title reads titleStr + "(2)"; at zero it goes back to
						// the bare title.
						if (checkedList.size() <= 0) {
							setTitle(titleStr);
						} else {
							setTitle(titleStr + "(" + checkedList.size() + ")");
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView item_title, item_content;
		public CheckBox checkbox;
		public View item;
	}
}
