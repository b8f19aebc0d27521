package unnamed;

/**
 * The loaded game's progress.
 */
public final class Progress {
	/**
	 * Static: one value serves the whole game.
	 */
	public static int current;
}
