package unnamed;

import dream.DreamEngine;
import javax.microedition.lcdui.Graphics;

/**
 * A party member: walks the map as an actor with the npc table's sprite for its id, and fights
 * through a Battler2. Its figures and skills are its row of /script/hero.txt (id, class, front,
 * maxHp, maxMp, attack, defense, agility, skills a/b). slots holds the equipped ids (-1 for none)
 * of its three equipment slots.
 */
public final class Hero extends Actor {
	/**
	 * -1 marks an empty slot.
	 */
	public int[] slots = { -1, -1, -1 };
	public int[] skills;
	private int classId;
	private boolean front;

	public Hero(int heroId) {
		this.id = heroId;
		this.npcId = heroId;
		this.animation = new Animation(new Sprite("/npc/" + DreamEngine.getNpcName(heroId, 2) + ".j10"));
		String[][] heroes = Tools.readStringTable("/script/hero.txt");
		// Takes the row whose first column is the id, the last one if several; with no row the
		// figures stay 0 and skills null.
		for (int i = 0; i < heroes.length; i++) {
			if (Integer.parseInt(heroes[i][0]) != heroId)
				continue;
			classId = Integer.parseInt(heroes[i][1]);
			front = heroes[i][2].equals("1");
			hp = maxHp = Integer.parseInt(heroes[i][3]);
			mp = maxMp = Integer.parseInt(heroes[i][4]);
			attack = Integer.parseInt(heroes[i][5]);
			defense = Integer.parseInt(heroes[i][6]);
			agility = Integer.parseInt(heroes[i][7]);
			// Skills are split on "/"; a blank column gives no skills.
			skills = Animation.parseInts(heroes[i][8], "/");
		}
	}

	public final int getSlotValues(int slot) {
		return slots[slot];
	}

	public final int slotItem(int slot) {
		return slots[slot];
	}

	/**
	 * Adds an equipment row's differences: maxHp, maxMp, attack, defense, agility, speed, power.
	 */
	public final void setValues(int[] delta) {
		maxHp += delta[0];
		maxMp += delta[1];
		attack += delta[2];
		defense += delta[3];
		agility += delta[4];
		speed += delta[5];
		power += delta[6];
		// A lower maximum pulls the current value down; a higher one leaves it.
		hp = Math.min(hp, maxHp);
		mp = Math.min(mp, maxMp);
	}

	public final boolean isFront() {
		return front;
	}

	public final int getClassId() {
		return classId;
	}

	public final void reset() {
		update(state);
	}

	/**
	 * State 0 stands and 1 walks, facing the way of baseFrame (0 down, 1 left, 2 right, 3 up).
	 */
	public final void update(int state) {
		this.state = state;
		// Walking frames sit 4 after standing ones: walking right is 6.
		frame = (state == 1 ? 4 : 0) + baseFrame;
		animation.setFrame(frame, (byte) 0);
	}

	public final void draw(Graphics g) {
		animation.draw(g, x - GameMap.cameraX, y - GameMap.cameraY);
		animation.advance();
	}
}
