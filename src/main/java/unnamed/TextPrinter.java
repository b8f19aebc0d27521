/*
 * Appends text to the message box's last line, adding an empty line first when the box holds none.
 */
package unnamed;

import dream.DreamEngine;

/**
 * Writes lines into the engine's message box.
 */
public final class TextPrinter {
	public static void nextLine() {
		DreamEngine.messageBox.textArea.add("");
	}

	public static void print(String text) {
		Animator lines = DreamEngine.messageBox.textArea;
		if (lines.size() == 0)
			nextLine();
		lines.set(lines.size() - 1, lines.get(lines.size() - 1) + text);
	}
}
