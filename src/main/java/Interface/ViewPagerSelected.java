/*
 * Callback interface receiving the position of the selected ViewPager page.
 */
package Interface;

/**
 * ViewPager页面选中回调.
 */
public interface ViewPagerSelected {
	void BeSelected(int position);
}
