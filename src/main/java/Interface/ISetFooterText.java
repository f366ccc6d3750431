/*
 * Callback that sets a footer's text from an int resource ID.
 */
package Interface;

public interface ISetFooterText {
	public void setFooterText(int resID);

}
