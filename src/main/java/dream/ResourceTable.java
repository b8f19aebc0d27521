package dream;

/**
 * The sound effects that map events play, by index.
 */
public final class ResourceTable {
	public static int[] sounds = { 0 }; // TODO #6
}
