package unnamed;

/**
 * The list under the name the event code uses; cursor is the selected row of a shop list.
 */
public final class ObjectList extends Animator {
	public int cursor;

	/**
	 * Same as get(index), under the name the event code calls.
	 */
	public final Object elementAt(int index) {
		return get(index);
	}
}
