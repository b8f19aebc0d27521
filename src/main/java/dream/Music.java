package dream;

/**
 * The background music player; a phone with no sound goes on silently.
 */
public final class Music {
	public final void stop(int channel) {
		// TODO #5
	}
}
