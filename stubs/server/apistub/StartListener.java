package apistub;

import org.junit.runner.notification.RunListener;

/**
 * Part of the API stand-in (not the app): surefire's JUnit listener, so that the stand-in runs and
 * marry.api.url points at it before any test loads network.HttpWork, whichever test runs first.
 */
public class StartListener extends RunListener {

	public StartListener() {
		ApiStub.start();
	}
}
