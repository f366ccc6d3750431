/*
 * Drives five star ImageViews, found by ID in the given layout, to show a score as whole and half
 * stars.
 */
package control;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import xlk.marry.business.R;

public class StarProgress {

	private LinearLayout starView;
	/**
	 * Stars in order star_1 to star_5; setProgress indexes this list.
	 */
	private ArrayList<ImageView> starList = new ArrayList<ImageView>();

	public StarProgress(LinearLayout star_view) {
		starView = star_view;
		ImageView star_1 = (ImageView) starView.findViewById(R.id.star_1);
		ImageView star_2 = (ImageView) starView.findViewById(R.id.star_2);
		ImageView star_3 = (ImageView) starView.findViewById(R.id.star_3);
		ImageView star_4 = (ImageView) starView.findViewById(R.id.star_4);
		ImageView star_5 = (ImageView) starView.findViewById(R.id.star_5);
		starList.add(star_1);
		starList.add(star_2);
		starList.add(star_3);
		starList.add(star_4);
		starList.add(star_5);
	}

	public void setVisibility(int visibility) {
		if (starView != null) {
			starView.setVisibility(visibility);
		}
	}

	// Every 10 points is one star; a non-zero remainder turns the last star into a half star
	public void setProgress(int progress) {

		int wholeLevel = 0;
		int halfStar = 0;
		// Example: 27 gives wholeLevel 3 and remainder 7, so stars one and two are full, the third
		// is half and the rest are gone, while 30 shows three full stars. Values of 0 or below, or
		// over 50, leave wholeLevel at 0 and hide every star.
		halfStar = progress % 10;
		if (progress > 0 && progress <= 10) {
			wholeLevel = 1;
		} else if (progress > 10 && progress <= 20) {
			wholeLevel = 2;
		} else if (progress > 20 && progress <= 30) {
			wholeLevel = 3;
		} else if (progress > 30 && progress <= 40) {
			wholeLevel = 4;
		} else if (progress > 40 && progress <= 50) {
			wholeLevel = 5;
		}
		for (int i = 0; i < starList.size(); i++) {
			if (i + 1 <= wholeLevel) {
				starList.get(i).setImageResource(R.drawable.star_full);
				starList.get(i).setVisibility(View.VISIBLE);
			} else {
				starList.get(i).setVisibility(View.GONE);
			}
			// The half image overrides the full one set just above for the same star, so these two
			// steps must stay in this order.
			if (wholeLevel == i + 1 && halfStar != 0) {
				starList.get(i).setImageResource(R.drawable.star_half);
			}
		}
	}
}
