/*
 * Callback that sets a header's text from an int resource ID.
 */
package Interface;

public interface ISetHeaderText {
	public void setHeaderText(int resID);
}
