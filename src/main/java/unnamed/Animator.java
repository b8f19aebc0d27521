package unnamed;

import java.util.Vector;

/**
 * The game's list: actors, map records, markers, clouds, script commands and shop rows all live in
 * one of these. ObjectList and ItemList are the same list under the names their callers use.
 */
public class Animator {
	private final Vector items;

	public Animator() {
		items = new Vector();
	}

	public Animator(int capacity) {
		items = new Vector(capacity);
	}

	public final void add(Object item) {
		items.addElement(item);
	}

	public final Object get(int index) {
		return items.elementAt(index);
	}

	public final int size() {
		return items.size();
	}

	/**
	 * Indices follow Vector: out of range throws ArrayIndexOutOfBoundsException.
	 */
	public final void set(int index, Object item) {
		items.setElementAt(item, index);
	}

	/**
	 * Later items shift up by one.
	 */
	public final void insert(int index, Object item) {
		items.insertElementAt(item, index);
	}

	/**
	 * Removes only the first equal item; false when none.
	 */
	public final boolean remove(Object item) {
		return items.removeElement(item);
	}

	public final void removeAt(int index) {
		items.removeElementAt(index);
	}

	/**
	 * Exchanges the two positions in place.
	 */
	public final void swap(int a, int b) {
		Object t = items.elementAt(a);
		items.setElementAt(items.elementAt(b), a);
		items.setElementAt(t, b);
	}

	public final void clear() {
		items.removeAllElements();
	}
}
