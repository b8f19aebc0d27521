/*
 * Runs the party menu as a small state machine: page picks one of four tabs, hero a party member,
 * level how deep the player has gone, and row the highlighted line. update moves between levels on
 * each key press and draw renders the same fields, so both must agree on what row means at each
 * level. Equipping and using items change the engine's shared lists DreamEngine.items and
 * itemTable in place.
 */
package dream;

import javax.microedition.lcdui.Graphics;

import unnamed.Hero;
import unnamed.InputHandler;
import unnamed.ItemList;
import unnamed.ObjectList;
import unnamed.ScriptData;
import unnamed.ScriptData2;
import unnamed.SkillTable;
import unnamed.Tools;

/**
 * The party menu that the right soft key opens on the map: the heroes' figures, their equipment,
 * the items held and the skills. Left and right change the page, up and down the hero; confirm
 * goes into a page and chooses, the right soft key goes back out and closes it.
 */
public final class PartyMenu {
	private static final String[] PAGES = { "状态", "装备", "物品", "技能" };
	private static final String[] SLOTS = { "武器", "防具", "饰品" };
	private final DreamEngine engine;
	private final SkillTable skills = DreamEngine.skillData;
	/**
	 * level 0 is the tab bar, 1 a page's rows, 2 the piece list of one equipment slot; slot keeps
	 * the slot chosen at level 1 so backing out of level 2 can return row to it.
	 */
	private int page, hero, level, slot, row;

	public PartyMenu(DreamEngine engine) {
		this.engine = engine;
	}

	private Hero hero() {
		// hero is an index into DreamEngine.sprites, the party list, not a hero id.
		return (Hero) DreamEngine.sprites.get(hero);
	}

	/** The equipment held that the hero may wear in the slot, then "卸下" (-100). */
	private ObjectList pieces() {
		ScriptData equipment = DreamEngine.equipData;
		ObjectList pieces = new ObjectList();
		for (int i = 0; i < DreamEngine.items.size(); i++) {
			int id = ((int[]) DreamEngine.items.get(i))[0];
			if (equipment.getCategory(id) == slot && equipment.matchesCondition(id, hero()))
				pieces.add(new Integer(id));
		}
		// The -100 entry is always added last, so the piece list is never empty.
		pieces.add(new Integer(-100));
		return pieces;
	}

	/** The items held that can be used here. */
	private ObjectList usable() {
		ObjectList held = new ObjectList();
		for (int i = 0; i < DreamEngine.itemTable.size(); i++) {
			int[] item = (int[]) DreamEngine.itemTable.get(i);
			// Rows whose count reaches 0 stay in itemTable but drop out here, which is how a
			// used-up item leaves the list.
			if (item[1] > 0 && DreamEngine.itemData.matchesType(item[0], 1))
				held.add(item);
		}
		return held;
	}

	private int rows() {
		// At level 2 the row count is the piece list whatever the page, so case 4 stands for it;
		// page 0 gives 0 rows, which keeps confirm from entering the status page.
		switch (level == 2 ? 4 : page) {
		case 1:
			return 3;
		case 2:
			return usable().size();
		case 3:
			return hero().skills.length;
		case 4:
			return pieces().size();
		default:
			return 0;
		}
	}

	public void update() {
		InputHandler input = DreamEngine.input;
		int party = DreamEngine.sprites.size();
		if (input.isPressed(8192)) {
			if (level == 0)
				engine.showingMenu = false;
			else
				level--;
			// Backing out of level 2 puts row back on the slot being edited, e.g. slot 1 (防具)
			// gives row 1; any other level starts at row 0.
			row = level == 1 ? slot : 0;
			return;
		}
		if (level == 0) {
			// (page + 3) % 4 steps back one page with wrap-around: page 0 goes to 3.
			if (input.isPressed(16 | 32768))
				page = (page + 3) % 4;
			else if (input.isPressed(64 | 65536))
				page = (page + 1) % 4;
			else if (input.isPressed(4 | 16384))
				hero = (hero + party - 1) % party;
			else if (input.isPressed(256 | 131072))
				hero = (hero + 1) % party;
			else if (input.isPressed(32 | 4096) && page != 0 && rows() > 0) {
				level = 1;
				row = 0;
			}
			return;
		}
		if (input.isPressed(4 | 16384))
			row = (row + rows() - 1) % rows();
		else if (input.isPressed(256 | 131072))
			row = (row + 1) % rows();
		else if (input.isPressed(32 | 4096)) {
			if (page == 1 && level == 1) {
				slot = row;
				level = 2;
				row = 0;
			} else if (level == 2) {
				// The piece is looked up in a freshly built pieces() list, so row must index the
				// same list draw showed.
				equip(((Integer) pieces().get(row)).intValue());
				level = 1;
				row = slot;
			} else if (page == 2) {
				use((int[]) usable().get(row));
				// Using an item may drop it from usable(): with 3 items, row 2 used up leaves 2
				// rows and row becomes 1; an empty list returns to level 0.
				row = Math.min(row, Math.max(0, rows() - 1));
				if (rows() == 0)
					level = 0;
			}
		}
	}

	/**
	 * Wears the piece id in the chosen slot (-100 takes it off): the figures change by the
	 * difference, and the piece taken off goes back into the bag.
	 */
	private void equip(int id) {
		Hero h = hero();
		// Read before applyEffect so the piece worn before the change is known; -1 means the slot
		// was empty.
		int worn = h.getSlotValues(slot);
		// Taking off passes -1 - slot, so slot 0 gives -1 and slot 2 gives -3.
		DreamEngine.equipData.applyEffect(id == -100 ? -1 - slot : id, h);
		if (id >= 0)
			take(id, -1);
		if (worn >= 0)
			take(worn, 1);
	}

	private static void take(int id, int count) {
		ObjectList bag = DreamEngine.items;
		for (int i = 0; i < bag.size(); i++) {
			int[] piece = (int[]) bag.get(i);
			if (piece[0] == id) {
				// Adds count to the matching row and drops the row at 0 or below, e.g. {7, 1} with
				// count -1 is removed.
				if ((piece[1] += count) <= 0)
					bag.removeAt(i);
				return;
			}
		}
		// No row held id yet, so a new {id, count} row is appended.
		bag.add(new int[] { id, count });
	}

	/** Uses an item on the hero: effect type 1 gives hp, type 3 mana. */
	private void use(int[] item) {
		Hero h = hero();
		ItemList effects = DreamEngine.itemData.getEffects(item[0]);
		for (int i = 0; i < effects.size(); i++) {
			int[] effect = (int[]) effects.get(i);
			if (effect[0] == 1)
				h.hp = Math.min(h.maxHp, h.hp + effect[1]);
			else if (effect[0] == 3)
				h.mp = Math.min(h.maxMp, h.mp + effect[1]);
		}
		// item is the itemTable row itself, the same array usable() added, so this lowers the
		// stored count directly.
		item[1]--;
	}

	public void draw(Graphics g) {
		int line = DreamEngine.font.getHeight() + 2;
		DreamEngine.fillBox(0, 0, 240, 320, 0x202850);
		DreamEngine.drawFrame(0, 0, 240, 320);
		for (int i = 0; i < PAGES.length; i++)
			text(g, PAGES[i], 20 + 56 * i, 6, i == page ? 0xFFE080 : 0x808080);
		for (int i = 0; i < DreamEngine.sprites.size(); i++) {
			Hero h = (Hero) DreamEngine.sprites.get(i);
			text(g, DreamEngine.getNpcName(h.id, 1) + " 生命" + h.hp + "/" + h.maxHp + " 法力" + h.mp + "/" + h.maxMp, 8,
					28 + i * line, i == hero ? 0xFFE080 : 0xFFFFFF);
		}
		Hero h = hero();
		// Page content starts below the party lines, with an extra gap of 8 pixels.
		int top = 36 + DreamEngine.sprites.size() * line;
		switch (page) {
		case 0:
			String[] names = { "攻击", "防御", "敏捷", "经验" };
			int[] values = { h.attack, h.defense, h.agility, h.exp };
			for (int i = 0; i < names.length; i++)
				text(g, names[i] + " " + values[i], 16, top + i * line, 0xFFFFFF);
			break;
		case 1:
			ScriptData equipment = DreamEngine.equipData;
			for (int i = 0; i < 3; i++)
				text(g, SLOTS[i] + " " + equipment.getName(h.slots[i]), 16, top + i * line, level > 0 && i == (level == 1 ? row : slot) ? 0xFFE080 : 0xFFFFFF);
			if (level == 2) {
				ObjectList pieces = pieces();
				for (int i = 0; i < pieces.size(); i++) {
					int id = ((Integer) pieces.get(i)).intValue();
					// The piece list starts four lines down: three slots, then one blank line.
					text(g, equipment.getName(id), 24, top + (4 + i) * line, i == row ? 0xFFE080 : 0xFFFFFF);
					// The -100 entry has no description, so only real pieces show one at the
					// bottom.
					if (i == row && id >= 0)
						text(g, equipment.getDescription(id) + (equipment.getExtra(id) > 0 ? " +" + equipment.getExtra(id) : ""), 16,
								280, 0xA0C0FF);
				}
			}
			break;
		case 2:
			ScriptData2 items = DreamEngine.itemData;
			ObjectList held = usable();
			for (int i = 0; i < held.size(); i++) {
				int[] item = (int[]) held.get(i);
				text(g, items.getName(item[0]) + " x" + item[1] + " 价值" + items.getValue(item[0]), 16, top + i * line,
						level == 1 && i == row ? 0xFFE080 : 0xFFFFFF);
				if (level == 1 && i == row)
					text(g, items.getDescription(item[0]), 16, 280, 0xA0C0FF);
			}
			break;
		case 3:
			for (int i = 0; i < h.skills.length; i++) {
				int id = h.skills[i];
				text(g, skills.getName(id) + " 等级" + skills.getLevel(id) + " 法力" + skills.getCost(id) + " 范围" + skills.getRange(id), 16,
						top + i * line, level == 1 && i == row ? 0xFFE080 : 0xFFFFFF);
				if (level == 1 && i == row)
					text(g, skills.getDescription(id), 16, 280, 0xA0C0FF);
			}
			break;
		}
		text(g, "金钱 " + engine.player.gold, 8, 300, 0xFFE080);
	}

	private static void text(Graphics g, String text, int x, int y, int color) {
		g.setColor(color);
		Tools.drawText(g, text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
