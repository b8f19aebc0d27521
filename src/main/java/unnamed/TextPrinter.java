package unnamed;

/**
 * Writes lines into the engine's message box.
 */
public final class TextPrinter {
	public static void nextLine() {
		// TODO #6
	}

	public static void print(String text) {
		// TODO #6
	}
}
