package unnamed;

/**
 * The message box that map events write into.
 */
public final class MessageBox {
	public Animator textArea = new Animator();
	public int lineCount;

	public final void show(int row, int column, int height, int width) {
		// TODO #6
	}

	public final boolean isOpen() {
		return false; // TODO #6
	}
}
