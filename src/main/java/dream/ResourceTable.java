package dream;

/**
 * The sound effects that map events play, by index: the tone each plays.
 */
public final class ResourceTable {
	/**
	 * Indexed 0 to 3; the array is public and not final.
	 */
	public static int[] sounds = { 0, 4, 7, 12 };
}
