package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animation shown on the map as an actor.
 */
public final class Effect extends Actor {
	public final void reset() {
		// TODO #6
	}

	public final void update(int state) {
		// TODO #6
	}

	public final void draw(Graphics g) {
		// TODO #6
	}
}
