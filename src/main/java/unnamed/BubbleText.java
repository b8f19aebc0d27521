package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text block laid out in pages: the dialogue text and the floating words.
 */
public final class BubbleText {
	private final int lineHeight;
	private boolean active;

	public BubbleText(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public static void init(String[][] sheet) {
		// TODO #5
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setVisible(boolean visible) {
		// TODO #5
	}

	public final void start(int color, int frames, int fadeFrames) {
		// TODO #5
	}

	public final void draw(Graphics g, int page, int x, int y) {
		// TODO #5
	}
}
