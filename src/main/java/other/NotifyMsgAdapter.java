/*
 * Backs the notification list. It holds NotifyMsg rows, renders each row's title, description and
 * relative send time into a recycled layout, and opens a web page when an open_url row is tapped.
 * setMsgList replaces the rows for a refresh and addMsgList appends a further page; the caller
 * calls notifyDataSetChanged afterwards.
 */
package other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.NotifyMsg;

import commons.SystemUtils;
import commons.WebViewActivity;

import java.util.ArrayList;

import xlk.marry.business.R;

/**
 * 
 * 通知消息列表的Adapter
 * 
 */
public class NotifyMsgAdapter extends BaseAdapter {

	private static final String TAG = NotifyMsgAdapter.class.getSimpleName();

	private ArrayList<NotifyMsg> mNotifyMsg = new ArrayList<>();

	private Context mContext;

	public NotifyMsgAdapter(Context pContext) {
		mContext = pContext;
	}

	public void setMsgList(ArrayList<NotifyMsg> pList) {
		mNotifyMsg.clear();
		// Keeps a shallow copy, so later changes to the caller's list object do not alter the rows
		// shown.
		mNotifyMsg = (ArrayList<NotifyMsg>) pList.clone();
	}

	public void addMsgList(ArrayList<NotifyMsg> pList) {
		mNotifyMsg.addAll(pList);
	}

	@Override
	public int getCount() {
		return mNotifyMsg.size();
	}

	@Override
	public Object getItem(int arg0) {
		// An out-of-range position yields null instead of throwing.
		return (arg0 < mNotifyMsg.size() ? mNotifyMsg.get(arg0) : null);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pViewGroup) {
		ViewHolder holder;
		// A recycled row reuses the holder stored in its tag, so findViewById does not run on
		// every bind.
		if (pConvertView == null) {
			holder = new ViewHolder();
			pConvertView = View.inflate(mContext, R.layout.item_notify_msg, null);
			holder.msg_title = (TextView) pConvertView.findViewById(R.id.msg_title);
			holder.msg_content = (TextView) pConvertView.findViewById(R.id.msg_content);
			holder.msg_time = (TextView) pConvertView.findViewById(R.id.msg_time);
			holder.layoutSpace = (LinearLayout) pConvertView.findViewById(R.id.layout_space);
			pConvertView.setTag(holder);
		} else {
			holder = (ViewHolder) pConvertView.getTag();
		}
		final NotifyMsg item = mNotifyMsg.get(pPosition);
		// 标题
		if (!TextUtils.isEmpty(item.title)) {
			holder.msg_title.setText(item.title);
		} else {
			holder.msg_title.setText("");
		}
		// 内容
		if (!TextUtils.isEmpty(item.description)) {
			holder.msg_content.setText(item.description);
		} else {
			holder.msg_content.setText("");
		}
		// 发送时间（秒转毫秒）
		if (!TextUtils.isEmpty(item.add_time)) {
			// add_time holds seconds; appending "000" turns it into milliseconds, e.g.
			// "1234567890" becomes 1234567890000. A non-numeric value makes parseLong throw.
			long datetime = Long.parseLong(item.add_time + "000");
			CharSequence dateChar = DateUtils.getRelativeTimeSpanString(datetime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_SHOW_DATE);
			// The relative-time text is produced at minute resolution and then has its spaces
			// removed.
			String dateStr = dateChar.toString().replace(" ", "");
			holder.msg_time.setText(dateStr);
		} else {
			holder.msg_time.setText("");
		}
		pConvertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setIntent(item);
			}
		});
		LinearLayout.LayoutParams _Params = (LinearLayout.LayoutParams) holder.layoutSpace.getLayoutParams();
		int _TopSpace = (int) mContext.getResources().getDimension(R.dimen.item_space);
		// The first row gets a top margin and the last row gets a bottom margin plus the selector
		// background; the rest get none. With a single message only the first-row branch runs, so
		// that row gets the top margin alone.
		if (pPosition == 0) {
			_Params.setMargins(0, _TopSpace, 0, 0);
		} else if (pPosition == mNotifyMsg.size() - 1) {
			holder.layoutSpace.setBackgroundResource(R.drawable.listitem_selector);
			_Params.setMargins(0, 0, 0, _TopSpace);
		} else {
			_Params.setMargins(0, 0, 0, 0);
		}
		return pConvertView;
	}

	/** 点击跳转 */
	private void setIntent(NotifyMsg item) {
		// Only open_url messages react to a tap. ext1 holds a JSON object whose title and url
		// fields are passed to WebViewActivity as the "title" and "show_url" extras.
		if (item.key_type.equals("open_url")) {
			String jsonStr = item.ext1;
			String title = SystemUtils.ParseJson(jsonStr, "title");
			String url = SystemUtils.ParseJson(jsonStr, "url");
			Intent _Intent = new Intent(mContext, WebViewActivity.class);
			_Intent.putExtra("show_url", url);
			_Intent.putExtra("title", title);
			mContext.startActivity(_Intent);
		}
	}

	private class ViewHolder {
		TextView msg_title;
		TextView msg_content;
		TextView msg_time;
		LinearLayout layoutSpace;
	}

}
