package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one Sprite: the current animation id, its key frame and how it runs on. Mode 0 loops, any
 * other mode stops on the last key frame. Also holds the text helpers that ScriptPlayer reads its
 * lines with.
 */
public final class Animation {
	private final Sprite sprite;
	private int anim;
	private int frame;
	private byte mode;
	private int speed;
	private int tick;

	public Animation(Sprite sprite) {
		this.sprite = sprite;
	}

	public final void setState(int anim, int frame, byte mode) {
		this.anim = anim;
		this.frame = frame;
		this.mode = mode;
		this.tick = 0;
	}

	/**
	 * Changes the animation only when it differs, so a walk keeps its key frame from call to call.
	 */
	public final void setFrame(int anim, byte mode) {
		// A repeated call with the same animation keeps the running key frame.
		if (anim != this.anim)
			setState(anim, 0, mode);
	}

	public final void setFrame(byte frame) {
		setIndex(frame);
	}

	public final void setIndex(int frame) {
		this.frame = frame;
		this.tick = 0;
	}

	/**
	 * Plays animation anim, holding each key frame for speed + 1 advances.
	 */
	public final void move(int anim, int speed, byte mode) {
		setState(anim, 0, mode);
		this.speed = speed;
	}

	public final int getLength() {
		return sprite.getFrameCount(anim);
	}

	public final int getFrameCount(int anim) {
		return sprite.getFrameCount(anim);
	}

	public final void advance() {
		// Each key frame is held speed + 1 calls: speed 2 moves on every third call.
		if (tick++ < speed)
			return;
		tick = 0;
		// Past the end, mode 0 starts again at 0; other modes stay on the last key frame.
		if (++frame >= getLength())
			frame = mode == 0 ? 0 : getLength() - 1;
	}

	public final void update() {
		advance();
	}

	public final void draw(Graphics g, int x, int y) {
		sprite.draw(g, x, y, anim, frame, 0, 0, 0, 0);
	}

	public final void drawAt(Graphics g, int x, int y) {
		draw(g, x, y);
	}

	public final void draw(Graphics g, int x, int y, int anim, int frame) {
		sprite.draw(g, x, y, anim, frame, 0, 0, 0, 0);
	}

	public final int getOffsetX(int anim) {
		return sprite.getValue(anim, 0, (byte) 1);
	}

	public final int getWidth(int anim) {
		return sprite.getValue(anim, 0, (byte) 3);
	}

	public final int getHeight(int anim) {
		return sprite.getValue(anim, 0, (byte) 4);
	}

	public final int getStepHeight(int anim) {
		return getHeight(anim);
	}

	/**
	 * Segments of the current key frame; -1 when it has none.
	 */
	public final int getCount() {
		return sprite.getSegmentCount(anim, frame);
	}

	public final short getField(int segment, byte action) {
		return sprite.getAttribute(anim, frame, segment, action);
	}

	/**
	 * The little-endian 16-bit value at offset n, one UTF-16LE character of a script.
	 */
	public static int readShortAt(byte[] data, int n) {
		// n is a byte offset; fewer than two bytes left gives -1. Bytes 0x34, 0x12 give 0x1234.
		if (n + 1 >= data.length)
			return -1;
		return (data[n] & 255) | (data[n + 1] & 255) << 8;
	}

	/**
	 * The index of value in the ascending array, or -1.
	 */
	public static int getShortAt(short[] sorted, int value) {
		int low = 0, high = sorted.length - 1;
		while (low <= high) {
			// + binds before >>, so this is the midpoint (low + high) / 2.
			int middle = low + high >> 1;
			if (sorted[middle] < value)
				low = middle + 1;
			else if (sorted[middle] > value)
				high = middle - 1;
			else
				return middle;
		}
		return -1;
	}

	/**
	 * Reads the integers of text split on separator; a null separator reads one integer.
	 */
	public static int[] parseInts(String text, String separator) {
		String[] parts = separator == null ? new String[] { text } : splitStrings(text, separator, -1);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = parts[i].trim().length() == 0 ? 0 : Integer.parseInt(parts[i].trim());
		// Text blank as a whole gives an empty array, not {0}.
		return parts.length == 1 && parts[0].trim().length() == 0 ? new int[0] : values;
	}

	/**
	 * An empty wait list waits for nothing.
	 */
	public static int[] resolveSlots(int[] slots) {
		// Null rather than an empty array.
		return slots.length == 0 ? null : slots;
	}

	/**
	 * Splits text on separator into at most limit parts; a negative limit splits everywhere.
	 */
	public static String[] splitStrings(String text, String separator, int limit) {
		Vector parts = new Vector();
		int start = 0, at;
		// The separator must not be empty, as the search moves on by its length. Limit 2 splits
		// "a,b,c" into "a" and "b,c".
		while ((limit < 0 || parts.size() < limit - 1) && (at = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, at));
			start = at + separator.length();
		}
		// The rest always becomes the last part, so a trailing separator gives an empty last part.
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Rows split on rowSeparator, each row's integers on columnSeparator.
	 */
	public static int[][] parseGrid(String text, String rowSeparator, String columnSeparator) {
		String[] rows = splitStrings(text, rowSeparator, -1);
		int[][] grid = new int[rows.length][];
		for (int i = 0; i < rows.length; i++)
			grid[i] = parseInts(rows[i], columnSeparator);
		return grid;
	}
}
