package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animation shown on the map as an actor: it stands at each step {x, y, frames} for that many
 * frames, then leaves the map (state 11).
 */
public final class Effect extends Actor {
	private final int[][] steps;
	private int step, timer;

	public Effect(Animation animation, int anim, int[][] steps, String label) {
		this.animation = animation;
		this.steps = steps;
		this.label = label;
		animation.setState(anim, 0, (byte) 0);
		// steps needs at least one row, which gives the starting place.
		x = steps[0][0];
		y = steps[0][1];
	}

	public final void reset() {
		// A step {x, y, 3} holds for 3 calls.
		if (++timer < steps[step][2])
			return;
		timer = 0;
		if (++step >= steps.length) {
			// After the last step the position stays on it.
			state = 11;
			return;
		}
		x = steps[step][0];
		y = steps[step][1];
	}

	public final void update(int state) {
		this.state = state;
	}

	public final void draw(Graphics g) {
		animation.draw(g, x - GameMap.cameraX, y - GameMap.cameraY);
		// The animation moves on only while it is drawn.
		animation.advance();
	}
}
