package unnamed;

import dream.DreamEngine;
import javax.microedition.lcdui.Graphics;

/**
 * The message box that map events write into: it stands where showBox put it, shows its last
 * lineCount lines, and is open while it holds text.
 */
public final class MessageBox {
	public Animator textArea = new Animator();
	public int lineCount = 3;
	private int x = 20, y = 8, width = 200, height = 52;

	/**
	 * Takes row (y) before column (x), and height before width.
	 */
	public final void show(int row, int column, int height, int width) {
		this.y = row;
		this.x = column;
		this.height = height;
		this.width = width;
		// Lines that fit inside 8 pixels of margin, at least one: height 52 with a 14-pixel font
		// gives 3.
		lineCount = Math.max(1, (height - 8) / DreamEngine.font.getHeight());
	}

	public final boolean isOpen() {
		return textArea.size() > 0;
	}

	public final void draw(Graphics g) {
		if (!isOpen())
			return;
		DreamEngine.fillBox(x, y, width, height, 0x202850);
		DreamEngine.drawFrame(x, y, width, height);
		g.setColor(0xFFFFFF);
		// Only the last lineCount lines show; earlier ones stay in textArea.
		int first = Math.max(0, textArea.size() - lineCount);
		for (int i = first; i < textArea.size(); i++)
			Tools.drawText(g, (String) textArea.get(i), x + 6, y + 4 + (i - first) * DreamEngine.font.getHeight(),
					Graphics.TOP | Graphics.LEFT);
	}
}
