package dream;

import javax.microedition.lcdui.Graphics;

import unnamed.Tools;

/**
 * The screen's dark cover: its opacity (0..255) steps towards a target at a speed.
 */
public final class Fader {
	private int alpha, target, speed = 1;

	public final void start(int target, int speed) {
		this.target = target;
		// A speed below 1 would never reach the target, so isFinished would stay false.
		this.speed = Math.max(1, speed);
	}

	public final boolean isFinished() {
		return alpha == target;
	}

	public final void step() {
		// Clamps so alpha lands exactly on the target: alpha 250, target 255, speed 8 gives 255.
		alpha = alpha < target ? Math.min(target, alpha + speed) : Math.max(target, alpha - speed);
	}

	public final void draw(Graphics g) {
		Tools.fillAlphaBand(g, 0, 0, 240, 320, 0, alpha);
	}
}
