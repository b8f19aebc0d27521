package unnamed;

import dream.DreamEngine;
import javax.microedition.lcdui.Graphics;

/**
 * A party member: walks the map as an actor with the npc table's sprite for its id, and fights
 * through a Battler2. slots holds the equipped ids (-1 for none) of its three equipment slots.
 */
public final class Hero extends Actor {
	public int[] slots = { -1, -1, -1 };

	public Hero(int heroId) {
		this.id = heroId;
		this.npcId = heroId;
		this.animation = new Animation(new Sprite("/npc/" + DreamEngine.getNpcName(heroId, 2) + ".j10"));
	}

	public final int getSlotValues(int slot) {
		return slots[slot];
	}

	public final int slotItem(int slot) {
		return slots[slot];
	}

	public final void setValues(int[] delta) {
		// TODO #8
	}

	public final boolean isFront() {
		return false; // TODO #8
	}

	public final int getClassId() {
		return 0; // TODO #8
	}

	public final void reset() {
		update(state);
	}

	/**
	 * State 0 stands and 1 walks, facing the way of baseFrame (0 down, 1 left, 2 right, 3 up).
	 */
	public final void update(int state) {
		this.state = state;
		frame = (state == 1 ? 4 : 0) + baseFrame;
		animation.setFrame(frame, (byte) 0);
	}

	public final void draw(Graphics g) {
		animation.draw(g, x - GameMap.cameraX, y - GameMap.cameraY);
		animation.advance();
	}
}
