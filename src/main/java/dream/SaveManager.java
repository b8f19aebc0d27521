package dream;

/**
 * Writes the game to the phone's record store and reads it back.
 */
public final class SaveManager {
	public final void save(int slot) {
		// TODO #9
	}

	public final void load(String name) {
		// TODO #9
	}
}
