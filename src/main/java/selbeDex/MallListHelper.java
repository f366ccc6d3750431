/*
 * Keeps the state of the four sort tabs and reorders a list of MallItem in place for each tab.
 * Each tab's view tag holds its direction: null when fresh, then 1 or 2. setSortTag flips that tag
 * and swaps the arrow icon. Through cycleSetViewState it highlights the clicked tab and clears the
 * other tabs' tags, then returns the direction that the matching sort method takes. Tag 0 is left
 * unchanged and means default order.
 */
package selbeDex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bean.MallItem;

import control.LoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import xlk.marry.business.R;

public class MallListHelper {

	/**
	 * Owning activity; its layout must already contain the four tabs when the constructor runs.
	 */
	private MallList activity;
	/**
	 * Tab ids in display order; each index here is the same index into sortIconArray.
	 */
	private final int[] icon_array = new int[]{
	R.id.filter_1, R.id.filter_2, R.id.filter_3, R.id.filter_4
	};
	public View[] sortIconArray = new View[icon_array.length];
	private LoadingView mLoadingView = null;

	public MallListHelper(MallList context) {
		activity = context;

		for (int i = 0; i < icon_array.length; i++) {
			sortIconArray[i] = activity.findViewById(icon_array[i]);
		}
	}

	/**
	 * 初始化排序icon
	 */
	public void initSortIcon() {
		// Starting look: first tab red with no arrow, the others gray; tags are not touched.
		for (int i = 0; i < sortIconArray.length; i++) {
			TextView filter_text = (TextView) sortIconArray[i].findViewById(R.id.filter_text);
			ImageView filter_icon = (ImageView) sortIconArray[i].findViewById(R.id.filter_icon);
			filter_icon.setVisibility(View.GONE);

			if (i == 0) {
				filter_text.setTextColor(activity.getResources().getColor(R.color.text_red));
			}else {
				filter_text.setTextColor(activity.getResources().getColor(R.color.text_gray_2));
			}
		}
	}

	/**
	 * 
	 * 更换过滤器的箭头图标，并记住正确的状态
	 */
	public int setSortTag(int resId) {

		// resId must be one of the four tab ids; any other id gives -1, and the array lookup then
		// fails.
		int index = getViewIndex(resId);
		View filter_view = sortIconArray[index];
		ImageView current_filter_icon = (ImageView)filter_view.findViewById(R.id.filter_icon);

		// Example: a fresh tab's null tag becomes 1 and is flipped at once to 2, so the first
		// click returns 2 with the descending icon and the next click returns 1.
		if (filter_view.getTag() == null) {
			filter_view.setTag(1);
		}
		// 开始切换图标
		int sort_type = (Integer) filter_view.getTag();
		// Tag 0 matches neither branch and is returned unchanged.
		if (sort_type == 2) {
			// 由上变下
			filter_view.setTag(1);
			current_filter_icon.setImageResource(R.drawable.filter_asc);
			sort_type = 1;// 下
		}else if (sort_type == 1) {
			// 由下变上
			filter_view.setTag(2);
			current_filter_icon.setImageResource(R.drawable.filter_desc);
			sort_type = 2;// 上排序
		}

		cycleSetViewState(sort_type, index);

		return sort_type;
	}

	// 循环设置其他的不可用状态
	private void cycleSetViewState(int sort_type, int index) {
		// 重置
		for (int i = 0; i < sortIconArray.length; i++) {
			TextView filter_text = (TextView) sortIconArray[i].findViewById(R.id.filter_text);
			ImageView filter_icon = (ImageView) sortIconArray[i].findViewById(R.id.filter_icon);

			// 点击默认排序
			if (sort_type == 0) {
				filter_icon.setVisibility(View.GONE);
				// 这一个为默认，保持颜色
				if (i == index ) {
					filter_text.setTextColor(activity.getResources().getColor(R.color.text_red));
				}else {
					// 重置
					filter_text.setTextColor(activity.getResources().getColor(R.color.text_gray_2));
					// A null tag makes that tab start again from its first-click state.
					sortIconArray[i].setTag(null);
				}
			}else {
				// 非默认
				if (i == index) {
					filter_text.setTextColor(activity.getResources().getColor(R.color.text_red));
					filter_icon.setVisibility(View.VISIBLE);
				}else {
					filter_text.setTextColor(activity.getResources().getColor(R.color.text_gray_2));
					filter_icon.setVisibility(View.GONE);
					sortIconArray[i].setTag(null);
				}
			}
		}
	}

	/**
	 * Linear search over the tab ids; -1 when resId is not a tab.
	 */
	public int getViewIndex(int resId) {
		for (int i = 0; i < icon_array.length; i++) {
			if (resId == icon_array[i]) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 按热度来排序
	 */
	public void sortForHit(int sort_type, ArrayList<MallItem> mallList) {
		// 1 sorts by hit ascending and 2 descending; equal hits compare as 0 either way, and
		// Collections.sort is stable, so ties keep their current order.
		if (sort_type == 1) {
			Comparator<MallItem> comparator = new Comparator<MallItem>() {
				@Override
				public int compare(MallItem item_1, MallItem item_2) {
					if (item_1.hit != item_2.hit) {
						return item_1.hit - item_2.hit;
					}
					return item_2.hit - item_1.hit;
				}
			};
			Collections.sort(mallList, comparator);
		}else if (sort_type == 2) {
			Comparator<MallItem> comparator = new Comparator<MallItem>() {

				@Override
				public int compare(MallItem item_1, MallItem item_2) {
					if (item_1.hit != item_2.hit) {
						return item_2.hit - item_1.hit;
					}

					return item_1.hit - item_2.hit;
				}
			};
			Collections.sort(mallList, comparator);
		}
	}

	/**
	 * 按默认顺序排序
	 */
	public void sortForDefault(int sort_type, ArrayList<MallItem> mallList) {
		// Restores the server order using default_id from the loaded page; any other sort type
		// leaves the list unchanged.
		if (sort_type == 0) {
			Comparator<MallItem> comparator = new Comparator<MallItem>() {
				@Override
				public int compare(MallItem item_1, MallItem item_2) {
					if (item_1.default_id != item_2.default_id) {
						return item_1.default_id - item_2.default_id;
					}
					return item_2.default_id - item_1.default_id;
				}
			};
			Collections.sort(mallList, comparator);
		}
	}

	/**
	 * 按距离来排序
	 */
	public void sortForDistance(int sort_type, ArrayList<MallItem> mallList) {

		// Items with distance 0 or less are taken out before sorting and appended afterwards in
		// their current order; for example, distances 5, 0, 2 with type 2 give 2, 5, 0.
		ArrayList<MallItem> tempList = new ArrayList<MallItem>();
		ArrayList<MallItem> distanceList = new ArrayList<MallItem>();

		tempList.addAll(mallList);

		for (int i = 0; i < mallList.size(); i++) {
			if (mallList.get(i).distance <= 0) {
				distanceList.add(mallList.get(i));
				tempList.remove(mallList.get(i));
			}
		}

		// Here 1 orders far to near and 2 near to far, the reverse of the hit and reservation
		// sorts.
		if (sort_type == 1) {
			Comparator<MallItem> comparator = new Comparator<MallItem>() {
				@Override
				public int compare(MallItem item_1, MallItem item_2) {
					if (item_1.distance != item_2.distance) {
						return item_2.distance - item_1.distance;
					}
					return item_1.distance - item_2.distance;
				}
			};
			Collections.sort(tempList, comparator);
		}else if (sort_type == 2) {
			Comparator<MallItem> comparator = new Comparator<MallItem>() {

				@Override
				public int compare(MallItem item_1, MallItem item_2) {
					if (item_1.distance != item_2.distance) {
						return item_1.distance - item_2.distance;
					}

					return item_2.distance - item_1.distance;
				}
			};
			Collections.sort(tempList, comparator);
		}

		if (distanceList.size() > 0) {
			tempList.addAll(distanceList);
		}

		// The caller's list object is refilled rather than replaced, so an adapter holding that
		// object sees the new order.
		mallList.clear();
		mallList.addAll(tempList);
		tempList.clear();
		distanceList.clear();
	}


	/**
	 * 按热门预定来排序
	 */
	public void sortForReservation(int sort_type, ArrayList<MallItem> mallList) {
		// Same scheme as sortForHit, applied to reservation_num: 1 ascending, 2 descending.
		if (sort_type == 1) {
			Comparator<MallItem> comparator = new Comparator<MallItem>() {
				@Override
				public int compare(MallItem item_1, MallItem item_2) {
					if (item_1.reservation_num != item_2.reservation_num) {
						return item_1.reservation_num - item_2.reservation_num;
					}
					return item_2.reservation_num - item_1.reservation_num;
				}
			};
			Collections.sort(mallList, comparator);
		}else if (sort_type == 2) {
			Comparator<MallItem> comparator = new Comparator<MallItem>() {

				@Override
				public int compare(MallItem item_1, MallItem item_2) {
					if (item_1.reservation_num != item_2.reservation_num) {
						return item_2.reservation_num - item_1.reservation_num;
					}

					return item_1.reservation_num - item_2.reservation_num;
				}
			};
			Collections.sort(mallList, comparator);
		}
	}
}
