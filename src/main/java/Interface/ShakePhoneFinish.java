package Interface;

/**
 * Shake phone Interface
 */
public interface ShakePhoneFinish {

	/**
	 * Called once the shake action has completed.
	 */
	public void finished();
}
