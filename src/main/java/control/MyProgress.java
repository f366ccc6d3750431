/*
 * Shows a wait dialog with an animated image and text. showProgress starts the frame animation and
 * then shows the dialog; dismiss stops the animation before closing.
 */
package control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import xlk.marry.business.R;

/**
 * 转圈等待对话框 (layout progress_layout, style dialog).
 */
public class MyProgress extends Dialog {
	private ImageView animation;
	private TextView text;

	public MyProgress(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.progress_layout);
		animation = (ImageView) findViewById(R.id.animation);
		text = (TextView) findViewById(R.id.text);
	}

	public void setText(String str) {
		text.setText(str);
	}

	/**
	 * Calling show() directly instead of this leaves the image unanimated.
	 */
	public void showProgress() {
		((AnimationDrawable) animation.getBackground()).start();
		show();
	}

	@Override
	public void dismiss() {
		((AnimationDrawable) animation.getBackground()).stop();
		super.dismiss();
	}
}
