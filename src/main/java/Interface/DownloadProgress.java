/*
 * Callback through which a download hands back status Messages; MyIntentService implements it
 * inline.
 */
package Interface;

import android.os.Message;

public interface DownloadProgress {
	public void setProgress(Message msg);

}
