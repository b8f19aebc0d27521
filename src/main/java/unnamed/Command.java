package unnamed;

/**
 * One line of a ScriptPlayer script: its slot, category and renumbered code, the argument text,
 * the slots it waits for, and the id a waiting command polls with.
 */
public final class Command {
	/**
	 * slot and code are shorts, so their values must fit in 16 bits.
	 */
	public short slot;
	public int category;
	public short code;
	public String args;
	public int[] params;
	public int target;
}
