package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A unit on the battle screen: its sprite, position and state, and the heal, mana and damage
 * waiting to land on its next draw.
 */
public abstract class Unit {
	public Stats unitStats;
	public int posX, posY, centerX, centerY, offsetX, offsetY, edgeOffset;
	public int state, timer, kind, animFrame;
	public boolean canAct, frozen, actionDone, targeted, guarded, dead;
	public int damageTaken, heal, manaDrain;
	public int[][] effectTable, valueTable;
	protected final Animation animation;
	private byte facing;

	public Unit(Sprite s) {
		animation = new Animation(s);
	}

	public abstract void draw(Graphics g);

	public final void drawAt(Graphics g, int x, int y) {
		// The animation steps once per draw, so drawing twice a frame runs it twice as fast.
		animation.draw(g, x, y);
		animation.advance();
	}

	public final void setFacing(byte facing) {
		this.facing = facing;
	}

	public final byte getFacing() {
		return facing;
	}

	public final void setAnimation(int anim, int group) {
		animation.setFrame(anim, (byte) group);
	}

	public final int getWidth(int anim) {
		return animation.getWidth(anim);
	}

	public final int getHeight(int anim) {
		return animation.getHeight(anim);
	}

	/**
	 * Keeps the hp bar over the unit and counts its status marks (offsetX, offsetY) down.
	 */
	public final void updateBars() {
		centerX = posX;
		centerY = posY;
		// Each call takes one frame off poison (offsetX) and stun (offsetY), stopping at 0.
		if (offsetX > 0)
			offsetX--;
		if (offsetY > 0)
			offsetY--;
	}
}
