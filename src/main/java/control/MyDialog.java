/*
 * Builds a dialog from a fixed layout whose title, body and button areas show only once a setter
 * fills them. setTitle, setMessage, setLeftButton and setRightButton each make their own area
 * visible. setDialogList and setListSelected put a ListView into the body, one with icons and one
 * with radio buttons; a tap calls back and then dismisses. Button listeners do not close the
 * dialog by themselves, so callers dismiss it in their own handler.
 */
package control;

import Interface.IDialogListSelected;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import commons.SystemUtils;

import xlk.marry.business.R;

/**
 * 通用对话框 (layout alert_dialog, style dialog): 标题, 消息或列表, 左右两个按钮 (左为确定, 右为取消).
 * 没有设置的部分不显示.
 */
public class MyDialog extends Dialog {
	private Context mContext;
	private View title_template;
	private TextView alertTitle;
	private LinearLayout my_custom;
	private TextView message;
	private View buttonPanel;
	private Button button_ok;
	private Button button_cancel;

	public MyDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		setContentView(R.layout.alert_dialog);
		title_template = findViewById(R.id.title_template);
		alertTitle = (TextView) findViewById(R.id.alertTitle);
		my_custom = (LinearLayout) findViewById(R.id.my_custom);
		message = (TextView) findViewById(R.id.message);
		buttonPanel = findViewById(R.id.buttonPanel);
		button_ok = (Button) findViewById(R.id.button_ok);
		button_cancel = (Button) findViewById(R.id.button_cancel);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overrides Dialog.setTitle to write into the layout's own title view, not the window
		// title.
		title_template.setVisibility(View.VISIBLE);
		alertTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(mContext.getText(titleId));
	}

	/** 标题靠左显示 (默认居中) */
	public void setTitleAlignLeft() {
		alertTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public void setMessage(String msg) {
		// The body container must be made visible too, because the message sits inside it.
		my_custom.setVisibility(View.VISIBLE);
		message.setVisibility(View.VISIBLE);
		message.setText(msg);
	}

	public void setMessage(int msgId) {
		setMessage(mContext.getString(msgId));
	}

	public void setLeftButton(String text, View.OnClickListener listener) {
		buttonPanel.setVisibility(View.VISIBLE);
		button_ok.setVisibility(View.VISIBLE);
		button_ok.setText(text);
		// Passing null leaves the button showing but with no click action.
		button_ok.setOnClickListener(listener);
	}

	/** 左按钮, 文字为"确定" */
	public void setLeftButton(View.OnClickListener listener) {
		setLeftButton(mContext.getString(R.string.ok), listener);
	}

	public void setRightButton(String text, View.OnClickListener listener) {
		buttonPanel.setVisibility(View.VISIBLE);
		button_cancel.setVisibility(View.VISIBLE);
		button_cancel.setText(text);
		button_cancel.setOnClickListener(listener);
	}

	/** 右按钮, 文字为"取消" */
	public void setRightButton(View.OnClickListener listener) {
		setRightButton(mContext.getString(R.string.cancel), listener);
	}

	/** 突出显示一个按钮: 1 左按钮, 2 右按钮 */
	public void setButtonLight(int which) {
		int light = mContext.getResources().getColor(R.color.text_red);
		int normal = mContext.getResources().getColor(R.color.text_gray_1);
		// Any other value, such as 0, sets both buttons to the normal gray.
		button_ok.setTextColor(which == 1 ? light : normal);
		button_cancel.setTextColor(which == 2 ? light : normal);
	}

	/** 用整个view作为对话框的内容 */
	public void setFullScreenView(View view) {
		// Replaces the whole alert layout. The fields above still refer to views of the old
		// layout, so the other setters have no visible effect afterwards.
		setContentView(view);
	}

	/**
	 * 带图标的列表, 点中一项后关闭对话框并回调. paddingDp: 每项左右的留白 (dp).
	 */
	public void setDialogList(int paddingDp, String[] items, int[] icons, IDialogListSelected listener) {
		// checked is -1 so that, if icons is null and radios show, none of them is checked.
		showList(paddingDp, items, icons, -1, listener);
	}

	/**
	 * 单选列表, checked 为当前选中项, 点中一项后回调并关闭对话框. paddingDp: 每项左右的留白 (dp).
	 */
	public void setListSelected(int checked, int paddingDp, String[] items, IDialogListSelected listener) {
		// icons is null, so each row shows a radio button, checked only at the checked position.
		showList(paddingDp, items, null, checked, listener);
	}

	private void showList(final int paddingDp, final String[] items, final int[] icons, final int checked,
			final IDialogListSelected listener) {
		View listLayout = View.inflate(mContext, R.layout.dialog_list, null);
		ListView listView = (ListView) listLayout.findViewById(R.id.my_list_view);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// When icons is given it must be at least as long as items, because getView reads
				// it at the same position.
				return items.length;
			}

			@Override
			public Object getItem(int position) {
				return items[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.dialog_checkbox_item, null);
				}
				// dip2px adds 0.5 and the cast truncates. For example, 15dp at density 1.5 gives
				// 22.5 + 0.5 = 23.0, so 23 pixels.
				int padding = (int) SystemUtils.dip2px(mContext, paddingDp);
				convertView.setPadding(padding, 0, padding, 0);
				RadioButton radio = (RadioButton) convertView.findViewById(R.id.RadioButton);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				TextView check_text = (TextView) convertView.findViewById(R.id.check_text);
				check_text.setText(items[position]);
				if (icons != null) {
					radio.setVisibility(View.GONE);
					icon.setVisibility(View.VISIBLE);
					icon.setImageResource(icons[position]);
				} else {
					icon.setVisibility(View.GONE);
					radio.setVisibility(View.VISIBLE);
					// The checked state is set on every bind, because a recycled convertView may
					// still hold another row's state.
					radio.setChecked(position == checked);
				}
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// listener must not be null. It runs before dismiss, so the dialog is still
				// showing during the callback.
				listener.BeSelected(position, items[position]);
				dismiss();
			}
		});
		// addView appends, so a second list setter call adds another list below the first.
		message.setVisibility(View.GONE);
		my_custom.setVisibility(View.VISIBLE);
		my_custom.addView(listLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
