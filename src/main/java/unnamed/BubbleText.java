package unnamed;

import dream.DreamEngine;
import javax.microedition.lcdui.Graphics;

/**
 * A text block laid out in lines and pages: the dialogue text, the popup and the floating words.
 * Pages count from 1.
 */
public final class BubbleText {
	private final int lineHeight;
	private String[] lines = new String[0];
	private int linesPerPage = 1;
	private boolean active;
	private int color = 0xFFFFFF;

	public BubbleText(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * Nothing to prepare: each layout is handed the sheet it reads (DreamEngine.layoutBubble).
	 */
	public static void init(String[][] textSheet) {
	}

	/**
	 * Breaks text into lines no wider than width and pages of height; gives the page count.
	 */
	public final int layout(String text, int width, int height) {
		Animator broken = new Animator();
		int start = 0;
		// A line breaks before the character that makes it wider than width, and that character
		// starts the next line.
		for (int end = 1; end <= text.length(); end++) {
			if (DreamEngine.font.substringWidth(text, start, end - start) > width) {
				broken.add(text.substring(start, end - 1));
				start = end - 1;
			}
		}
		// The rest is always added, so empty text gives one empty line and one page.
		broken.add(text.substring(start));
		lines = new String[broken.size()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = (String) broken.get(i);
		// At least one line per page: 7 lines at 3 per page give 3 pages.
		linesPerPage = Math.max(1, height / lineHeight);
		return (lines.length + linesPerPage - 1) / linesPerPage;
	}

	public final int getHeight() {
		return lines.length * lineHeight;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setVisible(boolean visible) {
		setActive(visible);
	}

	/**
	 * Floating words: their colour; frames and fadeFrames are how long they float and fade, which
	 * the caller counts.
	 */
	public final void start(int color, int frames, int fadeFrames) {
		// Only the colour is kept; frames and fadeFrames go unused.
		this.color = color;
	}

	public final void draw(Graphics g, int page, int x, int y) {
		// When inactive the text takes the colour the Graphics already holds.
		if (active)
			g.setColor(color);
		for (int i = (page - 1) * linesPerPage; i < Math.min(lines.length, page * linesPerPage); i++)
			Tools.drawText(g, lines[i], x, y + (i - (page - 1) * linesPerPage) * lineHeight, Graphics.TOP | Graphics.LEFT);
	}
}
