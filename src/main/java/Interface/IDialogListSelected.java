/*
 * Callback interface receiving a selected item's ID and description text.
 */
package Interface;

/**
 * 对话框列表选中回调.
 */
public interface IDialogListSelected {
	void BeSelected(int ID, String itemDesc);
}
